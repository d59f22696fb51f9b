/*
 * Holds the add action's body for ActionAspect: run ignores its arguments and calls
 * PUnidades.agregarBody with the stored panel and join point.
 */
package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AgregarClosure extends AroundClosure
{

    public AgregarClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        PUnidades.agregarBody((PUnidades) state[0], (JoinPoint) state[1]);
        return null;
    }
}

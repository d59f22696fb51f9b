/*
 * Holds the reload action's body for ActionAspect: run ignores its arguments and calls
 * PUnidades.recargarBody with the stored panel and point.
 */
package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecargarClosure extends AroundClosure {
    public RecargarClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        PUnidades.recargarBody((PUnidades) state[0], (JoinPoint) state[1]);
        return null;
    }
}

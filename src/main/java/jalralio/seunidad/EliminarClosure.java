/*
 * Holds the delete action's body for ActionAspect: run ignores its arguments and calls
 * PUnidades.eliminarBody with the stored panel and join point.
 */
package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EliminarClosure extends AroundClosure {
    public EliminarClosure(Object[] args) {      
        super(args);
    }
    public Object run(Object[] args) {
        PUnidades.eliminarBody((PUnidades) state[0], (JoinPoint) state[1]);
        return null;
    }
}

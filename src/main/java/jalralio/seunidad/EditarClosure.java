/*
 * Holds the edit action's body for ActionAspect: run ignores its arguments and calls
 * PUnidades.editarBody with the stored panel and point.
 */
package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EditarClosure extends AroundClosure {
    public EditarClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        PUnidades.editarBody((PUnidades) state[0], (JoinPoint) state[1]);
        return null;
    }
}

package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs doAgregar with the dialog and join point stored by agregar; always returns null.
 */
public class DSelUnidad$AjcClosure1 extends AroundClosure {
    public DSelUnidad$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DSelUnidad.doAgregar((DSelUnidad) state[0], (JoinPoint) state[1]);
        return null;
    }

}

/*
 * When run, calls DSelUnidad.doAgregar with the dialog and join point from its state array,
 * ignoring args, and returns null.
 */
package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DSelUnidadAgregarClosure extends AroundClosure {
    public DSelUnidadAgregarClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        DSelUnidad.doAgregar((DSelUnidad) state[0], (JoinPoint) state[1]);
        return null;
    }

}

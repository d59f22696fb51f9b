package jalralio.seunidad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs eliminarBody with the panel and join point kept in state; args is ignored.
 */
public class EliminarClosure extends AroundClosure {
    public EliminarClosure(Object[] args) {      
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state=new Object[2];
        state[0]=((Object[])super.state)[0];
        state[1]=((Object[])super.state)[1];
        PUnidades.eliminarBody((PUnidades)state[0],(JoinPoint)state[1]);
        return null;
    }
}

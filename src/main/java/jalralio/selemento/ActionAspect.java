package jalralio.selemento;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;

import jalralio.ssesion.Sesion;

/**
 * Lets an action's body run, through the join point's closure, only when the signed-in user's
 * session allows it; otherwise it tells the user and the body is skipped.
 */
public class ActionAspect {

    private static final ActionAspect INSTANCE = new ActionAspect();

    public static ActionAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * The permission is the action's own name: declaring type and method of the join point.
     */
    public Object around(ProceedingJoinPoint pjp) {
        Signature signature = pjp.getSignature();
        return proceedIf(pjp, signature.getDeclaringTypeName(), signature.getName(),
                "No tienes permiso para realizar esta acción");
    }

    /**
     * The permission and the refusal come from the method's @ActionValidator.
     */
    public Object actionValidator(ProceedingJoinPoint pjp) {
        ActionValidator validator = ((MethodSignature) pjp.getSignature()).getMethod()
                .getAnnotation(ActionValidator.class);
        return proceedIf(pjp, validator.clazz(), validator.action(), validator.message());
    }

    private Object proceedIf(ProceedingJoinPoint pjp, String clase, String accion, String mensaje) {
        if (!Sesion.tienePermiso(clase, accion)) {
            JOptionPane.showMessageDialog((Component) pjp.getThis(), mensaje, "Mensaje",
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        try {
            return pjp.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}

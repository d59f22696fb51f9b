/*
 * Stand-in for the ERP shell's sign-in session, which this module can't have: it answers for the
 * signed-in user from system properties, read on every call.
 *   sesion.sinPermiso          comma-separated <class>.<action> entries the user may not run
 *   sesion.restringirArticulo  true when the user may not touch restricted articles
 */
package jalralio.ssesion;

import java.util.Arrays;

public class Sesion {

    public static boolean tienePermiso(String clase, String accion) {
        String sinPermiso = System.getProperty("sesion.sinPermiso", "");
        return !Arrays.asList(sinPermiso.trim().split("\\s*,\\s*")).contains(clase + "." + accion);
    }

    public static boolean restringirArticulo() {
        return Boolean.getBoolean("sesion.restringirArticulo");
    }
}

package jalralio.smodulos.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The NubeJALRALIO configuration. With restringirCambioPrecio only the head office may change the
 * article catalogue; no row means no restriction.
 */
@Entity
@Table(name = "nube_cfg")
public class NubeCfg {

    @Id
    private Integer id;
    @Column(name = "restringir_cambio_precio")
    private boolean restringirCambioPrecio;

    public boolean getRestringirCambioPrecio() {
        return restringirCambioPrecio;
    }
}

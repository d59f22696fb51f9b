/*
 * Maps the unidad table: uni_id is filled in by the database on insert, and nombre and status map
 * to columns of the same names.
 */
package jalralio.smodulos.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A unit of measure. Status 1 is active, -1 deleted: a deleted unit stays in the table.
 */
@Entity
@Table(name = "unidad")
public class Unidad {

    /**
     * Null until the unit is inserted; with no setter it only comes from the database or the full
     * constructor.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "uni_id")
    private Integer uniId;
    private String nombre;
    /**
     * A unit built with the no-argument constructor starts at 0, which is neither active nor
     * deleted.
     */
    private int status;

    public Unidad() {
    }

    /**
     * Sets the id as given, so a merge of this object targets that row.
     */
    public Unidad(Integer uniId, String nombre, int status) {
        this.uniId = uniId;
        this.nombre = nombre;
        this.status = status;
    }

    public Integer getUniId() {
        return uniId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

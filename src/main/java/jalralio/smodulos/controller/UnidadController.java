/*
 * Keeps the search text and the matching units as bound properties, and wraps lookups, saves and
 * article counts, each in its own short-lived EntityManager. setEntityManagerFactory must be
 * called before anything else, since every call builds its EntityManager from emf. Changing
 * busqueda reruns the query, and create and edit reload the list after a commit, so listeners on
 * listaUnidades see each change.
 */
package jalralio.smodulos.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.jpa.Unidad;
import jalralio.ssesion.Sesion;

/**
 * Reads and saves units for the panels and dialogs bound to it. Every call takes a new
 * EntityManager, so what it reads is fresh and what a dialog edits stays out of the list until it
 * is saved.
 */
public class UnidadController {

    /**
     * Property names passed to listeners; they match the getters, so bindings can find them by
     * name.
     */
    public static final String PROP_LISTAUNIDADES = "listaUnidades";
    public static final String PROP_BUSQUEDA = "busqueda";
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private EntityManagerFactory emf;
    /**
     * Replaced, never changed in place. An empty result replacing an empty list fires no event,
     * since PropertyChangeSupport skips equal values and two empty lists are equal.
     */
    private List<Unidad> listaUnidades = new ArrayList<Unidad>();
    /**
     * Empty search becomes the pattern "%%", which matches every name.
     */
    private String busqueda = "";

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * The caller owns the returned EntityManager and must close it.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public List<Unidad> getListaUnidades() {
        return listaUnidades;
    }

    public String getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(String busqueda) {
        String oldBusqueda = this.busqueda;
        this.busqueda = busqueda;
        // Fired before the reload; setting the same text fires nothing for busqueda but still
        // reloads the list.
        propertyChangeSupport.firePropertyChange(PROP_BUSQUEDA, oldBusqueda, busqueda);
        updateListaUnidades();
    }

    /**
     * The units not deleted whose name holds busqueda, ignoring case, by name.
     */
    public void updateListaUnidades() {
        EntityManager em = getEntityManager();
        try {
            List<Unidad> oldListaUnidades = listaUnidades;
            // Example: busqueda " L " becomes "%l%", which matches "lt"; rows with status -1 never
            // appear.
            listaUnidades = em.createQuery("SELECT u FROM Unidad u WHERE u.status <> -1"
                    + " AND LOWER(u.nombre) LIKE :busqueda ORDER BY u.nombre", Unidad.class)
                    .setParameter("busqueda", "%" + busqueda.trim().toLowerCase() + "%")
                    .getResultList();
            propertyChangeSupport.firePropertyChange(PROP_LISTAUNIDADES, oldListaUnidades, listaUnidades);
        } finally {
            // Once closed, the listed units are detached, so editing one does not reach the
            // database.
            em.close();
        }
    }

    public Unidad find(Object id) {
        EntityManager em = getEntityManager();
        try {
            // Null when no row has that id; the unit comes back detached.
            return em.find(Unidad.class, id);
        } finally {
            em.close();
        }
    }

    public void create(Unidad unidad) throws Exception {
        // persist works on the caller's object, so the generated uniId lands in it.
        persistir(unidad, true);
    }

    public void edit(Unidad unidad) throws Exception {
        // merge copies the state onto a managed copy and leaves the caller's object detached.
        persistir(unidad, false);
    }

    private void persistir(Unidad unidad, boolean nueva) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            if (nueva) {
                em.persist(unidad);
            } else {
                em.merge(unidad);
            }
            em.getTransaction().commit();
        } finally {
            // Still active only when begin, persist, merge or commit threw; the exception then
            // goes on to the caller.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
        // Reached only after a successful commit, so a failed save leaves the list as it was.
        updateListaUnidades();
    }

    /**
     * The unit, deleted or not, named nombre (ignoring case) whose id is not uniId; null if none.
     */
    public Unidad buscarUnidad(String nombre, int uniId) {
        EntityManager em = getEntityManager();
        try {
            // Deleted rows are included, so the result's status tells a deleted match from a live
            // one. Example: ("KG", id of kg) finds nothing, while ("KG", an id no row has) finds
            // kg.
            List<Unidad> unidades = em.createQuery("SELECT u FROM Unidad u WHERE LOWER(u.nombre) = :nombre"
                    + " AND u.uniId <> :uniId", Unidad.class)
                    .setParameter("nombre", nombre.toLowerCase())
                    .setParameter("uniId", uniId)
                    .getResultList();
            // With several matches the first one is returned, in no set order.
            return unidades.isEmpty() ? null : unidades.get(0);
        } finally {
            em.close();
        }
    }

    /**
     * A unit can be removed while no article that is not deleted uses it.
     */
    public boolean puedeRemoverse(Integer uniId) {
        // Native SQL over the articulo table, which has no entity here.
        return contarArticulos("SELECT COUNT(*) FROM articulo WHERE uni_id = ?1 AND status <> -1", uniId) == 0;
    }

    public boolean tieneArticuloRestringido(Unidad unidad) {
        return contarArticulos("SELECT COUNT(*) FROM articulo WHERE uni_id = ?1 AND status <> -1"
                + " AND restringido = TRUE", unidad.getUniId()) > 0;
    }

    /**
     * The JDBC type of COUNT depends on the driver, hence reading it as a Number.
     */
    private long contarArticulos(String sql, Integer uniId) {
        EntityManager em = getEntityManager();
        try {
            return ((Number) em.createNativeQuery(sql).setParameter(1, uniId).getSingleResult()).longValue();
        } finally {
            em.close();
        }
    }

    /**
     * True when the signed-in user may not touch restricted articles.
     */
    public boolean restringirArticulo() {
        // Answered by the session alone, without touching the database.
        return Sesion.restringirArticulo();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}

package com.lorremex.dacnet.instPkg.jpaConfig;

import com.lorremex.dacnet.util.EventLog;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

/**
 * Each call to getEM opens a new entity manager from the single factory created with this loader.
 */
public class InstrumentPackageEntityLoader {

    /**
     * Create an entity manager factory
     */
    private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("dacnetInstrumentConfigPU");

    /**
     * Open and return an entity manager
     *
     * @return a new entity manager
     */
    public EntityManager getEM() {
        return emf.createEntityManager();
    }

    /**
     * Get all InstrumentPackageEntity rows
     */
    public Collection<InstrumentPackageEntity> loadAll() {
        EntityManager em = getEM();
        try {
            // Returns every package row in one list; an empty table gives an empty collection, not
            // null.
            return em.createQuery("SELECT s FROM InstrumentPackageEntity s").getResultList();
        } finally {
            em.close();
        }
    }

    public void savePackage(InstrumentPackageEntity entity) {
        persist(entity);
    }

    public InstrumentPackageEntity loadPackage(Long packageID) {
        EntityManager em = getEM();
        try {
            Query q = em.createQuery("select p from InstrumentPackageEntity p where p.id = :id");
            q.setParameter("id", packageID);
            // getSingleResult throws NoResultException when no row has this id and
            // NonUniqueResultException when more than one does.
            return (InstrumentPackageEntity) q.getSingleResult();
        } finally {
            em.close();
        }
    }

    /**
     * Persist
     *
     * @param object
     */
    private void persist(Object object) {
        EntityManager em = getEM();
        em.getTransaction().begin();
        try {
            em.persist(object);
            em.getTransaction().commit();
        } catch (Exception ex) {
            // Failures are logged at debug level, rolled back if the transaction is still open and
            // thrown on, so savePackage does not return normally when the row was not stored.
            EventLog.instance().debug("Problem with persist in InstrumentPackageEntityLoader",
                    "InstrConfig", ex);
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw ex;
        } finally {
            // Closed on every path, so each persist runs in its own entity manager and
            // transaction.
            em.close();
        }
    }

}

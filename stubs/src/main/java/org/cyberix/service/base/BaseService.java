// Stand-in of the Cyberix platform: one Hibernate factory on PostgreSQL (settings from ParamBean), one EntityManager per thread, transactions as the container runs them.
package org.cyberix.service.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.primefaces.model.SortOrder;

public abstract class BaseService {

    private static EntityManagerFactory entityManagerFactory;

    private static final ThreadLocal<EntityManager> ENTITY_MANAGERS = new ThreadLocal<>();

    public EntityManager getEntityManager() {
        return currentEntityManager();
    }

    /** The thread's EntityManager; outside a transaction it starts with an empty context. */
    public static EntityManager currentEntityManager() {
        EntityManager em = ENTITY_MANAGERS.get();
        if (em == null || !em.isOpen()) {
            em = getEntityManagerFactory().createEntityManager();
            ENTITY_MANAGERS.set(em);
        } else if (!em.getTransaction().isActive()) {
            em.clear();
        }
        return em;
    }

    /** Runs the work in one transaction of the thread's EntityManager, commits it, then closes the EntityManager. */
    public static <T> T inTransaction(Callable<T> work) {
        EntityManager em = currentEntityManager();
        em.getTransaction().begin();
        try {
            T result = work.call();
            em.getTransaction().commit();
            return result;
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        } finally {
            em.close();
            ENTITY_MANAGERS.remove();
        }
    }

    private static synchronized EntityManagerFactory getEntityManagerFactory() {
        if (entityManagerFactory == null) {
            System.setProperty("org.jboss.logging.provider", "slf4j");
            ParamBean param = ParamBean.getInstance();
            entityManagerFactory = Persistence.createEntityManagerFactory("cyberix", Map.of(
                    "javax.persistence.jdbc.url", param.getProperty("db.url", "jdbc:postgresql://localhost:5432/cyberix"),
                    "javax.persistence.jdbc.user", param.getProperty("db.user", "cyberix"),
                    "javax.persistence.jdbc.password", param.getProperty("db.password", "cyberix")));
            applySchemaFiles();
        }
        return entityManagerFactory;
    }

    /** Applies every cyberix-schema.sql on the class path: the tables that only native SQL touches. */
    private static void applySchemaFiles() {
        EntityManager em = entityManagerFactory.createEntityManager();
        em.getTransaction().begin();
        try {
            for (URL url : Collections.list(BaseService.class.getClassLoader().getResources("cyberix-schema.sql"))) {
                try (InputStream in = url.openStream()) {
                    String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                            .filter(line -> !line.trim().startsWith("--")).collect(Collectors.joining("\n"));
                    for (String statement : sql.split(";")) {
                        if (!statement.isBlank()) {
                            em.createNativeQuery(statement).executeUpdate();
                        }
                    }
                }
            }
            em.getTransaction().commit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            em.close();
        }
    }

    /**
     * The where and order by clauses of a list: "field = value", value IS_NULL gives "field is null", key
     * "inList field" gives "field in (...)"; the parameters are named p0, p1, ...
     */
    protected static String toWhereClause(PaginationConfiguration config, String alias, Map<String, Object> parameters) {
        StringBuilder clause = new StringBuilder();
        if (config.getFilters() != null) {
            for (Map.Entry<String, Object> filter : config.getFilters().entrySet()) {
                String field = alias + filter.getKey().replaceFirst("^inList ", "");
                String name = "p" + parameters.size();
                clause.append(clause.length() == 0 ? " where " : " and ");
                if ("IS_NULL".equals(filter.getValue())) {
                    clause.append(field).append(" is null");
                } else {
                    clause.append(field).append(filter.getKey().startsWith("inList ") ? " in (:" + name + ")" : " = :" + name);
                    parameters.put(name, filter.getValue());
                }
            }
        }
        if (config.getSortField() != null) {
            clause.append(" order by ").append(alias).append(config.getSortField())
                    .append(config.getOrdering() == SortOrder.DESCENDING ? " desc" : " asc");
        }
        return clause.toString();
    }

    protected static <T> List<T> withParameters(javax.persistence.Query query, Map<String, Object> parameters) {
        parameters.forEach(query::setParameter);
        @SuppressWarnings("unchecked")
        List<T> result = query.getResultList();
        return result;
    }
}

// Stand-in of the Cyberix platform: the services' common work on one entity class.
package org.cyberix.service.base;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.BaseEntity;

public abstract class PersistenceService<E extends BaseEntity> extends BaseService {

    @SuppressWarnings("unchecked")
    private final Class<E> entityClass = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public E findById(Long id) {
        return getEntityManager().find(entityClass, id);
    }

    /** The entity with the given fields fetched. */
    public E findById(Long id, List<String> fetchFields) {
        StringBuilder query = new StringBuilder("select e from " + entityClass.getSimpleName() + " e");
        fetchFields.forEach(field -> query.append(" left join fetch e.").append(field));
        List<E> result = getEntityManager().createQuery(query + " where e.id = :id", entityClass).setParameter("id", id).getResultList();
        return result.isEmpty() ? null : result.get(0);
    }

    public E findByCode(String code) {
        List<E> result = getEntityManager().createQuery("select e from " + entityClass.getSimpleName() + " e where e.code = :code", entityClass)
                .setParameter("code", code).getResultList();
        return result.isEmpty() ? null : result.get(0);
    }

    public void create(E entity) {
        getEntityManager().persist(entity);
    }

    public E updateNoCheck(E entity) {
        return getEntityManager().merge(entity);
    }

    public E retrieveIfNotManaged(E entity) {
        return getEntityManager().contains(entity) ? entity : findById(entity.getId());
    }

    public List<E> list(PaginationConfiguration config) {
        Map<String, Object> parameters = new HashMap<>();
        String where = toWhereClause(config, "e.", parameters);
        return withParameters(getEntityManager().createQuery("select e from " + entityClass.getSimpleName() + " e" + where), parameters);
    }
}

// Stand-in of the Cyberix platform: custom tables, plain SQL through the same EntityManager; rows come back as maps by column name.
package org.cyberix.service.custom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.service.base.BaseService;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

public class CustomTableService extends BaseService {

    public CustomEntityTemplate getCET(String code) {
        return new CustomEntityTemplate(code);
    }

    @SuppressWarnings("deprecation")
    public List<Map<String, Object>> list(String tableName, PaginationConfiguration config) {
        Map<String, Object> parameters = new HashMap<>();
        Query query = getEntityManager().createNativeQuery("select * from " + tableName + toWhereClause(config, "", parameters));
        query.unwrap(NativeQuery.class).setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
        return withParameters(query, parameters);
    }

    public boolean containsRecordOfTableByColumn(String tableName, String column, Object value) {
        return !getEntityManager().createNativeQuery("select 1 from " + tableName + " where " + column + " = :value")
                .setParameter("value", value).setMaxResults(1).getResultList().isEmpty();
    }

    /** Inserts a record; null values are left to the column's default. */
    public void create(String tableName, Map<String, Object> values) {
        Map<String, Object> set = values.entrySet().stream().filter(e -> e.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        Query query = getEntityManager().createNativeQuery("insert into " + tableName + " (" + String.join(", ", set.keySet())
                + ") values (" + set.keySet().stream().map(c -> ":" + c).collect(Collectors.joining(", ")) + ")");
        set.forEach(query::setParameter);
        query.executeUpdate();
    }

    /** Updates the record of the values' id with the other values; a record without id is refused. */
    public void update(String tableName, Map<String, Object> values) {
        if (values.get("id") == null) {
            throw new BusinessException("A record of " + tableName + " without id cannot be updated");
        }
        Query query = getEntityManager().createNativeQuery("update " + tableName + " set " + values.keySet().stream()
                .filter(c -> !c.equals("id")).map(c -> c + " = :" + c).collect(Collectors.joining(", ")) + " where id = :id");
        values.forEach(query::setParameter);
        query.executeUpdate();
    }

    public void updateValue(String tableName, Long id, String field, Object value) {
        getEntityManager().createNativeQuery("update " + tableName + " set " + field + " = :value where id = :id")
                .setParameter("value", value).setParameter("id", id).executeUpdate();
    }
}

/*
 * Generic repository base that adds to JPA CRUD and Specification queries an explicit getOne query
 * and two paged queries taking property names.
 */
package xyz.lanvovex.filter.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Keeps Spring Data from building a repository for this generic interface itself, so only typed
 * sub-interfaces get instances.
 */
@NoRepositoryBean
public interface BaseDao<T, I extends Serializable> extends JpaRepository<T, I>, JpaSpecificationExecutor<T> {
    /**
     * SpEL fills in each sub-interface's entity name, so every entity must have an id property.
     */
    @Override
    @Query("select t from #{#entityName} t where t.id = ?1")
    T getOne(I id);

    /**
     * 过滤属性返回分页结果
     */
    Page<?> findAll(Specification<T> spec, Pageable pageable, List<String> includeProperties);

    /**
     * 关闭count查询
     */
    List<?> findAllIgnoreCount(Specification<T> spec, Pageable pageable, List<String> includeProperties);
}

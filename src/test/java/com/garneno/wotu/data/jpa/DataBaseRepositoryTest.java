/*
 * Tests the program's repository base on JpaItem and AuditedItem. It covers ids and creation times
 * on save, optimistic locking, SearchTerm filtering with sort and paging, refresh and the base's
 * own flush in a transaction, auditing from the request principal, and BeanService dictionary and
 * lookup filling. Before each test the table is reset to exactly four rows, c1 to c4 with qty 1,
 * 3, 5 and 7, and every expected code list depends on that data. The term helper turns flat field,
 * op, value triples into filters.
 */
package com.garneno.wotu.data.jpa;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.data.jpaitem.JpaFixtures.AuditedItem;
import com.garneno.wotu.data.jpaitem.JpaFixtures.JpaItem;
import com.garneno.wotu.data.jpa.filter.SearchTerm;
import com.garneno.wotu.data.jpaitem.AuditedItemRepository;
import com.garneno.wotu.data.jpaitem.DictItemInfoRepository;
import com.garneno.wotu.data.jpaitem.JpaItemRepository;
import com.garneno.wotu.data.jpa.filter.WrongFilterException;
import com.garneno.wotu.data.jpa.service.BeanService;
import com.garneno.wotu.data.jpa.service.DictItemInfo;
import com.garneno.wotu.data.jpa.util.RepositoryUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.internal.SessionImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.repository.support.JpaEntityInformationSupport;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class DataBaseRepositoryTest extends ApplicationTest {
    @Autowired
    JpaItemRepository items;
    @Autowired
    AuditedItemRepository audited;
    @Autowired
    DictItemInfoRepository dictItems;
    @Autowired
    BeanService beanService;
    @Autowired
    StringRedisTemplate redis;
    @Autowired
    TransactionTemplate tx;

    @BeforeEach
    void rows() {
        items.deleteAll();
        // Rows go in out of code order, so any ordered result must come from sortBy rather than
        // insertion order.
        for (String[] row : new String[][]{{"c3", "pear", "5"}, {"c1", "apple", "1"}, {"c2", "apple pie", "3"}, {"c4", "plum", "7"}}) {
            JpaItem item = new JpaItem();
            item.setCode(row[0]);
            item.setName(row[1]);
            item.setQty(Integer.valueOf(row[2]));
            items.save(item);
        }
    }

    /**
     * Filters are read three at a time, so their count must be a multiple of three; for example
     * "qty", "ge", "3" makes one filter.
     */
    private static SearchTerm term(String sortBy, int page, int size, String... filters) {
        SearchTerm term = new SearchTerm();
        term.setSortBy(sortBy);
        term.setPage(page);
        term.setSize(size);
        for (int i = 0; i < filters.length; i += 3) {
            SearchTerm.Filter filter = new SearchTerm.Filter();
            filter.setField(filters[i]);
            filter.setOp(filters[i + 1]);
            filter.setValue(filters[i + 2]);
            term.getFilters().add(filter);
        }
        return term;
    }

    private static List<String> codes(Page<JpaItem> page) {
        return page.getContent().stream().map(JpaItem::getCode).collect(Collectors.toList());
    }

    @Test
    void savedRowsGetGeneratedIdsAndCreationTime() {
        List<JpaItem> all = items.findAll();
        assertThat(all).hasSize(4).allSatisfy(item -> {
            // Generated ids are strings of digits.
            assertThat(item.getId()).matches("\\d+");
            assertThat(item.getCreateTime()).isNotNull();
        });
        assertThat(all.stream().map(JpaItem::getId).distinct()).hasSize(4);

        // the version is checked, so a stale copy does not overwrite a newer save
        JpaItem stale = items.findById(all.get(0).getId()).get();
        // Saving the fresh copy raises the row's version, so saving the stale copy with its old
        // version must fail.
        all.get(0).setName("newer");
        items.save(all.get(0));
        stale.setName("older");
        assertThatThrownBy(() -> items.save(stale)).isInstanceOf(ObjectOptimisticLockingFailureException.class);
    }

    @Test
    void filterByFiltersSortsAndPages() {
        // A page size of 0 returns all four rows.
        assertThat(codes(items.filterBy(term("code", 0, 0)))).containsExactly("c1", "c2", "c3", "c4");
        // Sorting by name, then code, gives apple c1, apple pie c2, pear c3, plum c4; page 1 of
        // size 2 is c3 and c4.
        assertThat(codes(items.filterBy(term("name,code", 1, 2)))).containsExactly("c3", "c4");
        // like matches both "apple" and "apple pie".
        assertThat(codes(items.filterBy(term("code", 0, 10, "name", "like", "apple")))).containsExactly("c1", "c2");
        // Two filters on one field are combined: qty from 3 up to, but not including, 7 keeps qty
        // 3 and 5, so c2 and c3.
        assertThat(codes(items.filterBy(term("code", 0, 10, "qty", "ge", "3", "qty", "lt", "7")))).containsExactly("c2", "c3");
        // The in list is split on commas with spaces trimmed; results still follow the code sort.
        assertThat(codes(items.filterBy(term("code", 0, 10, "code", "in", "c4, c1")))).containsExactly("c1", "c4");
        // Date values use the yyyy-MM-dd HH:mm:ss form; every row was created after 2000, so gt
        // keeps four and lt keeps none.
        assertThat(codes(items.filterBy(term("code", 0, 10, "createTime", "gt", "2000-01-01 00:00:00")))).hasSize(4);
        assertThat(codes(items.filterBy(term("code", 0, 10, "createTime", "lt", "2000-01-01 00:00:00")))).isEmpty();
        Page<JpaItem> page = items.filterBy(term("code", 0, 3, "qty", "ne", "1"));
        // Excluding qty 1 leaves three rows, and the total equals the page size of 3.
        assertThat(page.getTotalElements()).isEqualTo(3);
        // between with a single value is refused with WrongFilterException.
        assertThatThrownBy(() -> items.filterBy(term(null, 0, 10, "qty", "between", "1"))).isInstanceOf(WrongFilterException.class);
        // A negative page fails with IllegalArgumentException as the root cause.
        assertThatThrownBy(() -> items.filterBy(term(null, -1, 10))).hasRootCauseInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void refreshAndOwnFlushWriteThroughTheSession() {
        // The whole block runs in one transaction, so the item stays managed through flush and
        // refresh.
        tx.executeWithoutResult(status -> {
            JpaItem item = items.filterBy(term("code", 0, 1)).getContent().get(0);
            item.setName("changed");
            // The base class's own flush, as the repository base runs it on its session.
            new DataBaseRepositoryImpl<JpaItem, String>(JpaEntityInformationSupport.getEntityInformation(JpaItem.class, items.getEm()), items.getEm())
                    .flush(items.getEm().unwrap(SessionImpl.class));
            // The native update bypasses the session. The earlier flush had to write "changed"
            // first, or refresh would throw the name change away along with reloading qty.
            items.getEm().createNativeQuery("update t_jpa_item set qty = 42 where id = :id").setParameter("id", item.getId()).executeUpdate();
            items.refresh(item);
            assertThat(item.getQty()).isEqualTo(42);
        });
        // After commit the flushed name is in the table, found on c1.
        assertThat(codes(items.filterBy(term("code", 0, 10, "name", "eq", "changed")))).containsExactly("c1");
    }

    @Test
    void auditingFillsUserAndTimes() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The auditing code reads the user name from the current request's principal.
        request.setUserPrincipal(() -> "alice");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            AuditedItem saved = audited.save(new AuditedItem());
            assertThat(saved.getId()).isPositive();
            assertThat(saved.getCreateBy()).isEqualTo("alice");
            assertThat(saved.getLastModifyBy()).isEqualTo("alice");
            assertThat(saved.getCreateTime()).isNotNull();
        } finally {
            // Cleared in finally so no later save sees alice.
            RequestContextHolder.resetRequestAttributes();
        }
        // With no request bound, the creator stays null.
        assertThat(audited.save(new AuditedItem()).getCreateBy()).isNull();
    }

    @Test
    void beanServiceLooksUpAndFillsDictionaryAndRepositoryUtilFindsRepository() throws Exception {
        DictItemInfo dict = new DictItemInfo();
        dict.setDictCode("UNIT");
        dict.setDictItemCode("kg");
        dictItems.save(dict);
        // Cache keys have the form dict code @@ item code; removing them first makes the lookup
        // read the table, not an entry left by a previous run.
        redis.delete(List.of("UNIT@@kg", "UNIT@@t"));

        JpaItem item = items.filterBy(term("code", 0, 1)).getContent().get(0);
        item.setDictCode("kg");
        // fillDictInfo resolves the UNIT dictionary item kg and caches its name under "UNIT@@kg";
        // lookUp calls the label service with code c1 and qty 1, giving "c1x1".
        beanService.fillDictInfo(item);
        beanService.lookUp(item);
        assertThat(item.getDictName()).isEqualTo("kg");
        assertThat(redis.opsForValue().get("UNIT@@kg")).isEqualTo("kg");
        assertThat(item.getLabel()).isEqualTo("c1x1");

        JpaItem unknown = new JpaItem();
        unknown.setDictCode("t");
        // No dictionary row exists for t, so the name stays null.
        beanService.fillDictInfo(unknown);
        assertThat(unknown.getDictName()).isNull();

        // The repository is found by the entity's class name and is the same bean the test
        // injected.
        assertThat(RepositoryUtil.getRepository(JpaItem.class.getName())).isSameAs(items);
    }
}

/*
 * Runs Dao's static helpers against MySQL in two ways, through the program's DataSource and
 * through a connection string. It also reads a table's columns with JdbcUtils. Rows are tagged
 * with a PRODNO unique to the run, so counts and pages see only this run's rows.
 */
package com.garneno.wotu.jdbc;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class DaoTest extends ApplicationTest {
    @Autowired
    DataSource dataSource;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void insertsPagesAndCountsOverADataSourceAndAConnectionString() {
        String no = "D" + System.nanoTime();
        for (String name : new String[]{"a", "b", "c"}) {
            Dao.insertMap(DbTypeEnum.MYSQL, dataSource, "zz_test_merchandise", Map.of("PRODNO", no, "PRODNAME", name));
        }
        String sql = "select PRODNAME from zz_test_merchandise where PRODNO = ? order by PRODNAME";
        // The last two arguments pick page 2 with a size of 2: rows a and b fill page 1, so only c
        // remains.
        List<Map<String, Object>> page2 = Dao.findMapList(DbTypeEnum.MYSQL, dataSource, sql, List.of(no), 2, 2);
        assertThat(page2).extracting(m -> m.get("PRODNAME")).containsExactly("c");

        // The database name is read from the live connection so that the connection string points
        // at the same schema.
        String db = jdbc.queryForObject("select database()", String.class);
        String connStr = "server=localhost;port=3306;database=" + db + ";userid=root";
        // Only the row named a matches, so exactly one row is updated.
        assertThat(Dao.execute(DbTypeEnum.MYSQL, connStr, "update zz_test_merchandise set PRODNAME = 'z' where PRODNO = ? and PRODNAME = 'a'", List.of(no))).isEqualTo(1);
        assertThat(Dao.executeScalar(DbTypeEnum.MYSQL, connStr, "select count(*) from zz_test_merchandise where PRODNO = ?", List.of(no))).isEqualTo(3L);

        ConnectionInfo info = new ConnectionInfo(DbTypeEnum.MYSQL, db, "jdbc:mysql://localhost:3306/" + db, "root", "");
        // The columns must come back in table order, with ID first.
        assertThat(JdbcUtils.getFields(info, "zz_test_merchandise").stream().map(ColumnVO::getColumnName).collect(Collectors.toList()))
                .containsExactly("ID", "PRODNO", "PRODNAME");
    }
}

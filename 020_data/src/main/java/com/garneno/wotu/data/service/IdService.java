/*
 * Generates formatted identifiers from rules stored in the database. execute loads a rule and
 * builds a map of current date and time parts. It picks a counter key from the rule's sequence
 * type and evaluates the rule's Aviator expression against that map. The expression may call SN,
 * which reads the key and this service back out of the map, draws the next value through the
 * id_incr stored procedure, and left-pads it.
 */
package com.garneno.wotu.data.service;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;
import com.googlecode.aviator.runtime.type.AviatorString;
import com.garneno.wotu.Conv;
import com.garneno.wotu.data.IdRule;
import com.garneno.wotu.data.dao.IdRuleMapper;

import java.sql.Types;
import java.util.Map;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.OutParameter;
import org.apache.commons.dbutils.QueryRunner;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class IdService {
    private static final String SEQ_NEVER = "终身序号";
    private static final String SEQ_DALLY = "日序号";
    private static final String SEQ_MONTHLY = "月序号";

    static {
        // Registering SN on class load makes it callable from every Aviator evaluation in the JVM,
        // not only from execute.
        AviatorEvaluator.addFunction(new SN());
    }

    static class SN extends AbstractFunction {
        @Override
        public AviatorObject call(Map<String, Object> env, AviatorObject length, AviatorObject fill) {
            // SN relies on execute having put IdService and idCode into env; an expression calling
            // SN without them fails.
            IdService idService = (IdService) env.get("IdService");
            String idCode = (String) env.get("idCode");
            Number _length = FunctionUtils.getNumberValue(length, env);
            // Only the first character of fill is used, and an empty fill string throws.
            char _fill = FunctionUtils.getStringValue(fill, env).charAt(0);

            // Every SN call consumes one sequence value, so an expression calling SN twice
            // advances the counter twice.
            long value = idService.next(idCode);

            // For example, value 42 with length 6 and fill '0' gives "000042"; values already
            // longer than length are returned unpadded.
            return new AviatorString(Strings.padStart(Conv.NS(value), _length.intValue(), _fill));
        }

        @Override
        public String getName() {
            return "SN";
        }
    }

    @Autowired
    private DataSource dataSource;
    @Autowired
    private IdRuleMapper idRuleMapper;

    @SneakyThrows
    public long next(String idCode) {
        QueryRunner run = new QueryRunner(dataSource);
        OutParameter<Long> op = new OutParameter<>(Types.BIGINT, Long.class);
        // The increment happens inside the database procedure, which returns the new value through
        // the BIGINT out parameter.
        run.execute("{ call id_incr(?,?) }", idCode, op);
        long id = op.getValue();
        return id;
    }

    public long current(String idName) {
        return idRuleMapper.selectIdCurrentValue(idName);
    }

    public long getDbTime() {
        return idRuleMapper.getDbTime();
    }

    /**
     * When called through the Spring bean, rules are cached per idCode in id_rule, so later
     * database edits are not seen until the entry is evicted.
     */
    @Cacheable(cacheNames = "id_rule", key = "#idCode")
    public IdRule selectExpressById(String idCode) {
        return idRuleMapper.selectExpress(idCode);
    }

    public Map<String, Object> createEnv() {
        DateTime now = DateTime.now();
        Map<String, Object> env = Maps.newHashMap();
        // substring(2) keeps the last two digits of a four-digit year.
        env.put("YY", Conv.NS(now.getYear()).substring(2));
        env.put("YYYY", Conv.NS(now.getYear()));
        // Month, day, hour, minute and second are zero-padded to two digits, so month 3 becomes
        // "03".
        env.put("MM", Strings.padStart(Conv.NS(now.getMonthOfYear()), 2, '0'));
        env.put("DD", Strings.padStart(Conv.NS(now.getDayOfMonth()), 2, '0'));
        env.put("hh", Strings.padStart(Conv.NS(now.getHourOfDay()), 2, '0'));
        env.put("mm", Strings.padStart(Conv.NS(now.getMinuteOfHour()), 2, '0'));
        env.put("ss", Strings.padStart(Conv.NS(now.getSecondOfMinute()), 2, '0'));
        return env;
    }

    public String execute(String idName) {
        IdRule idRule = selectExpressById(idName);

        // The counter key and the expression's date variables come from the same instant, so they
        // always agree.
        Map<String, Object> env = createEnv();
        String idCode;
        // Rules whose seq_type is daily or monthly append YYYYMMDD or YYYYMM to the key, giving
        // each period its own counter; other types share one counter per idName.
        if (SEQ_DALLY.equals(idRule.getSeqType())) {
            idCode = idName + ":" + env.get("YYYY") + env.get("MM") + env.get("DD");
        } else if (SEQ_MONTHLY.equals(idRule.getSeqType())) {
            idCode = idName + ":" + env.get("YYYY") + env.get("MM");
        } else {
            idCode = idName;
        }

        env.put("idCode", idCode);
        env.put("IdService", this);
        // Passing true caches the compiled expression by its text, so repeated evaluations of one
        // rule skip recompiling.
        Object ret = AviatorEvaluator.execute(idRule.getIdExpress(), env, true);
        return Conv.NS(ret);
    }
}

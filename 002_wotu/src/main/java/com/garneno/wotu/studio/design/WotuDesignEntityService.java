/*
 * Answers design requests carried as JsonWapper objects. It turns them into CodeGenerator input to
 * create entity code, lists the entity classes found by ScanEntity, and describes an existing
 * class through RevertEntity. Each call builds its own generator or scanner, so nothing is kept
 * between requests apart from the properties.
 */
package com.garneno.wotu.studio.design;

import cn.hutool.json.JSONUtil;

import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.common.bean.EntityDynamic;
import com.garneno.wotu.common.bean.EntityInfo;
import com.garneno.wotu.common.bean.vo.ClassVo;
import com.garneno.wotu.common.generator.CodeGenerator;
import com.garneno.wotu.common.generator.RevertEntity;
import com.garneno.wotu.common.generator.ScanEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 元数据设计服务
 */
public class WotuDesignEntityService implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(WotuDesignEntityService.class);

    private final WotuDesignProperties properties;

    public WotuDesignEntityService(WotuDesignProperties properties) {
        this.properties = properties;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }

    /**
     * Copies the expected keys one by one into an EntityInfo. "className" becomes the simple class
     * name, the "columns" list is passed as its inner list, and the generator's result is returned
     * unchanged.
     */
    public Object createEntity(JsonWapper jw) {
        EntityInfo entityInfo = new EntityInfo();
        entityInfo.setSysPath(jw.asStr( "sysPath" ));
        entityInfo.setClassSimpleName(jw.asStr( "className" ));
        entityInfo.setPrimaryKeyType(jw.asStr( "primaryKeyType" ));
        entityInfo.setDescription(jw.asStr( "description" ));
        entityInfo.setAuthor(jw.asStr( "author" ));
        entityInfo.setEntityPackage(jw.asStr( "entityPackage" ));
        entityInfo.setDaoPackage(jw.asStr( "daoPackage" ));
        entityInfo.setColumns(jw.asList("columns").innerList);
        log.info("createEntity param ---> {}", YvanUtil.toJson(entityInfo));
        CodeGenerator cg = new CodeGenerator();
        return cg.generate(entityInfo);
    }

    /**
     * Skips EntityInfo and hands the generator the request's whole raw map, so every key in the
     * request reaches it unchanged.
     */
    public Object createEntityByMap(JsonWapper jw) {
        log.info("createEntity param ---> {}", YvanUtil.toJson(jw));
        CodeGenerator cg = new CodeGenerator();
        return cg.generateByMap(jw.getInnerMap());
    }

    /**
     * The request is ignored; scanning always starts at the fixed "com.garneno" package.
     */
    public Object scanEntity(JsonWapper jw) {
        ScanEntity scanEntity = new ScanEntity();
        List<ClassVo> entityList = scanEntity.getAllEntity("com.garneno");
        log.debug("scanEntity entityList ---> {}", JSONUtil.toJsonStr(entityList));
        return entityList;
    }

	/**
	 * The "path" value must be a fully qualified class name, because RevertEntity loads it with
	 * Class.forName.
	 */
	public Object revertEntity(JsonWapper jw) {
    	EntityDynamic entity = RevertEntity.getEntityInfo( jw.asStr( "path" ) );
    	if (entity!=null){
			log.debug("revertEntity ---> {}", JSONUtil.toJsonStr(entity.getEntityMap()));
			return entity.getEntityMap();
		}else return null;
	}

}

/*
 * Spring Data repository for user task state rows with Long keys. Its derived queries find or
 * delete the row matching both a process instance id and a task id.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.UserTaskStateEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface UserTaskStateEntityRepository extends DataBaseRepository<UserTaskStateEntity,Long> {


    UserTaskStateEntity findUserTaskStateEntityByProcInstIdAndTaskId(String ProcInstId,String taskId);


    void deleteUserTaskStateEntityByProcInstIdAndTaskId(String ProcInstId,String taskId);


}

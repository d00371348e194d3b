/*
 * Repository for ValidItem with Long ids on the program's repository base; the REST tests reach it
 * at /validItems.
 */
package com.garneno.wotu.data.api.valid;

import com.garneno.wotu.data.jpa.DataBaseRepository;

public interface ValidItemRepository extends DataBaseRepository<ValidItem, Long> {
}

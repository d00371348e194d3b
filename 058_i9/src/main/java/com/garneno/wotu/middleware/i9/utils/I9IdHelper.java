/*
 * Eager singleton whose constructor configures the process-wide YitIdHelper once, at class load,
 * with worker id 3 in a 10-bit worker field; nextId then draws ids from it.
 */
package com.garneno.wotu.middleware.i9.utils;

import com.github.yitter.contract.IdGeneratorOptions;
import com.github.yitter.idgen.YitIdHelper;

public class I9IdHelper {

	private static I9IdHelper instance = new I9IdHelper();

	private I9IdHelper() {
		IdGeneratorOptions options = new IdGeneratorOptions((short) 3);
		options.WorkerIdBitLength = 10;
		YitIdHelper.setIdGenerator(options);
	}

	public static I9IdHelper getInstance() {
		return instance;
	}

	public long nextId() {
		return YitIdHelper.nextId();
	}
}

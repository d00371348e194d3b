package com.garneno.wotu.devops.kong.api.admin;

import com.garneno.wotu.devops.kong.model.admin.api.Service;

/**
 * Kong services, addressed by id or name.
 */
public interface ServiceService {

  Service getService(String nameOrId);

  Service createService(Service request);

  Service updateService(String nameOrId, Service request);

  void deleteService(String nameOrId);
}

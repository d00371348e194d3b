/*
 * Handles repository REST events for ValidItem. Only before-create and before-save act, each
 * writing its own note so a test can tell a create from an update; the other hooks do nothing.
 */
package com.garneno.wotu.data.api.valid;

import org.springframework.stereotype.Component;

/**
 * Marks each entity that passed validation before it is created.
 */
@Component
public class ValidItemEventHandler extends AbstractRepositoryRestEventHandler<ValidItem> {
    public void onBeforeCreate(ValidItem entity) { entity.setNote("checked"); }
    public void onBeforeSave(ValidItem entity) { entity.setNote("checked again"); }
    public void onBeforeDelete(ValidItem entity) { }
    public void onBeforeLinkSave(ValidItem entity) { }
    public void onBeforeLinkDelete(ValidItem entity) { }
    public void onAfterCreate(ValidItem entity) { }
    public void onAfterSave(ValidItem entity) { }
    public void onAfterDelete(ValidItem entity) { }
    public void onAfterLinkSave(ValidItem entity) { }
    public void onAfterLinkDelete(ValidItem entity) { }
}

/*
 * Binds the wotu.ldap configuration into a map from target name to connection settings, which
 * LdapAutoConfig reads to build one context source per entry. Spring Boot fills each entry through
 * its public no-argument constructor and setters during property binding.
 */
package com.garneno.wotu.data.ldap;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "wotu")
public class LdapProperties {

	/**
	 * Keyed by the segment after wotu.ldap, so a property wotu.ldap.primary.url lands in the entry
	 * under key primary; the field stays null when no such properties are bound.
	 */
	private Map<String, LdapProperty> ldap;

	public Map<String, LdapProperty> getLdap() {
		return ldap;
	}

	public void setLdap(Map<String, LdapProperty> ldap) {
		this.ldap = ldap;
	}

	public static class LdapProperty {

		private String url;

		private String base;

		/**
		 * LdapAutoConfig reads only url, base, admin and adminpass; basedn, basep, filter, i9,
		 * i9persion and workstation are bound here but not read in that class.
		 */
		private String basedn;

		private String basep;

		private String admin;

		private String adminpass;

		private String filter;

		private String i9;

		private String i9persion;

		private String workstation;

		public LdapProperty() {
		}

		public String getUrl() {
			return url;
		}

		public String getBase() {
			return base;
		}

		public String getBasedn() {
			return basedn;
		}

		public String getBasep() {
			return basep;
		}

		public String getAdmin() {
			return admin;
		}

		public String getAdminpass() {
			return adminpass;
		}

		public String getFilter() {
			return filter;
		}

		public String getI9() {
			return i9;
		}

		public String getI9persion() {
			return i9persion;
		}

		public String getWorkstation() {
			return workstation;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setBase(String base) {
			this.base = base;
		}

		public void setBasedn(String basedn) {
			this.basedn = basedn;
		}

		public void setBasep(String basep) {
			this.basep = basep;
		}

		public void setAdmin(String admin) {
			this.admin = admin;
		}

		public void setAdminpass(String adminpass) {
			this.adminpass = adminpass;
		}

		public void setFilter(String filter) {
			this.filter = filter;
		}

		public void setI9(String i9) {
			this.i9 = i9;
		}

		public void setI9persion(String i9persion) {
			this.i9persion = i9persion;
		}

		public void setWorkstation(String workstation) {
			this.workstation = workstation;
		}

	}
}

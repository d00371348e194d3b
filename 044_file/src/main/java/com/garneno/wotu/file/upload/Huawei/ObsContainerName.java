/*
 * Maps each constant to an OBS bucket name, which toString and getContainerName both return. Some
 * constants share a bucket name, such as tb_sys_attach and tb_sys_attach_new, which both map to
 * "tb-sys-attach-new".
 */
package com.garneno.wotu.file.upload.Huawei;

import com.garneno.wotu.StringUtils;

import java.util.EnumSet;

/**
 * Obs containerName
 *
 */
public enum ObsContainerName {
    tb_sys_attach_new("tb-sys-attach-new"),
    tb_sys_attach("tb-sys-attach-new"),
    twoinvoice("twoinvoice-new"),
    twoinvoice_new("twoinvoice-new"),
    jztmobile_new("jztmobile-new"),
    installmentcontract("installmentcontract-new"),
    installmentcontract_new("installmentcontract-new"),
    noarrivecollectionnew("noarrivecollectionnew"),
    tb_gos_quality_qualitytesting_new("tb-gos-quality-qualitytesting-new"),
    logoutnumberinfo_new("logoutnumberinfo-new"),
    goodscheckininfo_new("goodscheckininfo-new"),
    niuniu_new("niuniu-new"),
    application_integration_new("application-integration-new"),
    srm("srm"),
    jztworkflow("jztworkflow"),
    acattach("acattach"),
    exportfile("exportfile"),
    zyt("zyt");

    private String containerName;

    private ObsContainerName(String containerName) {

        this.containerName = containerName;

    }

    /**
     * Returns the bucket name, not the constant name, so string concatenation gives the bucket
     * name.
     */
    @Override
    public String toString() {
        return containerName;
    }

    /**
     * Matches on the bucket name, not on the constant name, so "tb_sys_attach" fails while
     * "tb-sys-attach-new" succeeds. When several constants share that name, any one of them may be
     * returned. A blank input throws a RuntimeException, and an unmatched one throws an
     * IllegalArgumentException.
     */
    public static ObsContainerName fromObsContainerName(String containerName) {
        if (StringUtils.isBlank(containerName)) {
            throw new RuntimeException("obs容器名不能为空!");
        }
        return EnumSet.allOf(ObsContainerName.class).stream()
                .filter(s -> s.toString().equals(containerName)).findAny()
                .orElseThrow(() -> new IllegalArgumentException("错误的容器名:" + containerName));
    }

    public String getContainerName() {
        return containerName;
    }

}

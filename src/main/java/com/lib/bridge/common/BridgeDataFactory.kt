/*
 * Builds bridge data snapshots from the current app, device and account state. Each call reads its
 * providers again, so a result reflects their values at that moment, and nothing is cached between
 * calls. createUserInfo hands its uid to BUserInfo, whose constructor falls back to the device uid
 * when the account service returns null or empty.
 */
package com.lib.bridge.common

import app.service.ServiceProvider

import com.lib.base.util.AppConfig
import com.lib.base.util.OsUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.statistics.utils.DeviceInfoUtils

object BridgeDataFactory {

    @JvmStatic
    fun createAppInfo(): BAppInfo {
        return BAppInfo(
            packageName = AppConfig.getPackageName(),
            channel = AppConfig.getChannelName(),
            appVerCode = AppConfig.getVersionCode(),
            appVerName = AppConfig.getAppKey(),
            appName = AppConfig.getAppVersion()
        )
    }

    /**
     * Takes platform and version values from OsUtils and identifiers and screen data from
     * DeviceInfoUtils. The uid here comes straight from DeviceInfoUtils, not from the account
     * service.
     */
    @JvmStatic
    fun createDeviceData(): BDeviceData {
        return BDeviceData(
            os = OsUtils.getPlatformId(),
            osName = OsUtils.getPlatformName(),
            osVerName = OsUtils.getOsRelease(),
            osVerCode = OsUtils.getSdkVersion(),
            imei = DeviceInfoUtils.getImei(),
            mac = DeviceInfoUtils.getMac(),
            imsi = DeviceInfoUtils.getImsi(),
            androidId = DeviceInfoUtils.getAndroidId(),
            resolution = DeviceInfoUtils.getResolution(),
            uuid = DeviceInfoUtils.getWlbUuid(),
            uid = DeviceInfoUtils.getWlbUid(),
            oaid = DeviceInfoUtils.getOaid(),
            iccid = DeviceInfoUtils.getIccid(),
            brand = DeviceInfoUtils.getBrand(),
            model = DeviceInfoUtils.getModel(),
            manufacturer = OsUtils.getManufacturer(),
            statusBarHeight = StatusBarUtils2.getStatusBarHeight()
        )
    }

    /**
     * Calls ServiceProvider.getAccountService() once per field. encodePhone is not passed, so it
     * keeps its constructor default. upgradeVip is always wrapped in a new BUpgradeVip, so the
     * result never holds a null upgradeVip, and both converters emit that key.
     */
    @JvmStatic
    fun createUserInfo(): BUserInfo {
        return BUserInfo(
            uid = ServiceProvider.getAccountService().getDeviceUid(),
            userNo = ServiceProvider.getAccountService().getUserNo(),
            phone = ServiceProvider.getAccountService().getPhone(),
            passid = ServiceProvider.getAccountService().getPassId(),
            avatar = ServiceProvider.getAccountService().getAvatar(),
            nickname = ServiceProvider.getAccountService().getNickName(),
            vipPlan = ServiceProvider.getAccountService().getVipPlan(),
            vipStatus = ServiceProvider.getAccountService().getVipStatus(),
            vipStartDate = ServiceProvider.getAccountService().getVipStartDate(),
            vipEndDate = ServiceProvider.getAccountService().getVipEndDate(),
            ticket = ServiceProvider.getAccountService().getTicket(),
            upgradeVip = BUpgradeVip(ServiceProvider.getAccountService().getUpgradeVip())
        )
    }
}

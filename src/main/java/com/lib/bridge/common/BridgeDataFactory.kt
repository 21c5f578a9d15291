package com.lib.bridge.common

import aiid.AiidProvider

import app.service.ServiceProvider

import com.lib.base.util.AppConfig
import com.lib.base.util.OsUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.statistics.utils.DeviceInfoUtils

object BridgeDataFactory {

    @JvmStatic
    fun createAppInfo(): BAppInfo {
        return BAppInfo(
            deviceId = AppConfig.getDeviceId(),
            channelName = AppConfig.getChannelName(),
            channelNo = AppConfig.getVersionCode(),
            appKey = AppConfig.getAppKey(),
            appVersion = AppConfig.getAppVersion(),
            aiid = AiidProvider.getAiid()
        )
    }

    @JvmStatic
    fun createDeviceData(): BDeviceData {
        return BDeviceData(
            platformId = OsUtils.getPlatformId(),
            osType = OsUtils.getPlatformName(),
            osVersion = OsUtils.getOsRelease(),
            sdkVersion = OsUtils.getSdkVersion(),
            imei = DeviceInfoUtils.getImei(),
            mac = DeviceInfoUtils.getMac(),
            imsi = DeviceInfoUtils.getImsi(),
            deviceId = DeviceInfoUtils.getAndroidId(),
            resolution = DeviceInfoUtils.getResolution(),
            duid = DeviceInfoUtils.getDuid(),
            uid = DeviceInfoUtils.getUid(),
            oaid = DeviceInfoUtils.getOaid(),
            iccId = DeviceInfoUtils.getIccid(),
            deviceBrand = DeviceInfoUtils.getBrand(),
            deviceModel = DeviceInfoUtils.getModel(),
            deviceManufacturer = OsUtils.getManufacturer(),
            statusBarHeight = StatusBarUtils2.getStatusBarHeight()
        )
    }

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

/*
 * Maps a capture type string to a preconfigured MaskView subclass: identity card front and back,
 * three card types that share CardFrameView with different tips, household register and business
 * licence. Every other value, including null or empty, yields a plain MaskView. Each call builds a
 * new view from the given context.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.text.TextUtils;

/**
 * 相机卡证框工厂类
 */
public class CameraOverlayFactory {

    

    /**
     * 根据类型创建对应的卡证框
     *
     * @param type 卡证类型
     * @param context 上下文
     * @return 对应的卡证框View
     */
    public static MaskView createOverlay(String type, Context context) {
        // Null or empty types return before the switch, since switching on a null String throws a
        // NullPointerException.
        if (TextUtils.isEmpty(type)) {
            return new MaskView(context);
        }

        // Matching uses String.equals, so case must match exactly; "cert_id" falls through to the
        // default.
        switch (type) {

            case "CERT_ID":
                IdCardFrameView idCardFrontView = new IdCardFrameView(context);
                idCardFrontView.setTip(IdCardFrameView.TIP_PORTRAIT);
                // Tip and side are set separately; setFront must be called for the ID frame to
                // load and draw its bitmap.
                idCardFrontView.setFront(true);
                return idCardFrontView;

            case "CERT_ID2":
                IdCardFrameView idCardBackView = new IdCardFrameView(context);
                idCardBackView.setTip(IdCardFrameView.TIP_NATIONAL_EMBLEM);
                idCardBackView.setFront(false);
                return idCardBackView;


            case "CERT_BANK":
                // Bank, vehicle and driver cards share one frame shape and differ only in tip
                // text.
                CardFrameView cardFrameView = new CardFrameView(context);
                cardFrameView.setTip(CardFrameView.TIP_BANK_CARD);
                return cardFrameView;

            case "CERT_VEHICLE":
                CardFrameView vehicleCardFrameView = new CardFrameView(context);
                vehicleCardFrameView.setTip(CardFrameView.TIP_VEHICLE_LICENSE);
                return vehicleCardFrameView;

            case "CERT_DRIVER":
                CardFrameView driverCardFrameView = new CardFrameView(context);
                driverCardFrameView.setTip(CardFrameView.TIP_DRIVER_LICENSE);
                return driverCardFrameView;

            case "CERT_HOUSEHOLD":
                HouseholdRegisterFrameView householdFrameView = new HouseholdRegisterFrameView(context);
                householdFrameView.setTip(HouseholdRegisterFrameView.TIP_HOUSEHOLD_REGISTER);
                return householdFrameView;

            case "CERT_BUSINESS":
                BusinessLicenseFrameView businessLicenseFrameView = new BusinessLicenseFrameView(context);
                businessLicenseFrameView.setTip(BusinessLicenseFrameView.TIP_BUSINESS_LICENSE);
                return businessLicenseFrameView;

            // These labels add no behaviour: they share the default branch with any unrecognised
            // type and get the plain MaskView.
            case "FILE":
            case "WORD":
            case "AREA":
            case "RECOG":
            case "COUNT_BY_YOLO4":
            case "COUNT_BY_YOLO5_REBAR":
            case "RECOG_LOGO":
            case "RECOG_SCENE":
            case "RECOG_FRUIT":
            case "RECOG_FOOD":
            default:
                // 默认使用基础卡证框
                return new MaskView(context);
        }
    }

}

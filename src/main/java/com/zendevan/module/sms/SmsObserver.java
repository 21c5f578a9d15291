/*
 * Watches SMS content changes and, on each one, reads the newest inbox message and extracts a
 * verification code from its body. The pattern comes from UserCenterConfig, falling back to six
 * digits after a fixed prefix. A code that differs from the last one sent is posted to the handler
 * as message 0, which SmsPresenter's handler turns into a callback. release drops the context and
 * handler so later changes do nothing.
 */
package com.zendevan.module.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.UcLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容观察者，在内容变化时，解析验证码
 *
 */
public class SmsObserver extends ContentObserver {
  private Context context;
  private Handler handler;
  private Uri inboxUri = Uri.parse("content://sms/inbox");
  /**
   * The lookbehind keeps the prefix out of the match, so group(0) is just the digits: the prefix
   * followed by 123456 yields 123456.
   */
  final Pattern codePattern = Pattern.compile("(?<=验证码是：)\\d{6}");
  /**
   * Starts empty, so the first non-empty code always counts as new; only the string part is
   * compared later.
   */
  private Pair<String, Long> lastCode = new Pair<>("", 0L);

  public SmsObserver(Context context, Handler handler) {
    super(handler);
    this.context = context;
    this.handler = handler;
  }

  public void release() {
    context = null;
    if (handler != null) {
      handler.removeCallbacksAndMessages(inboxUri);
    }
    handler = null;
  }

  @Override
  public synchronized void onChange(boolean selfChange, @Nullable Uri uri) {
    super.onChange(selfChange, uri);
    UcLog.d("SmsObserver", "SMS has changed!");
    UcLog.d("SmsObserver", "uri:" + uri);
    if (context == null || uri == null) {
      return;
    }
    // 跳过 content://sms/raw 的变化
    if (String.valueOf(uri).contains("content://sms/raw")) {
      return;
    }
    String code = "";
    String messageAddress = "";
    String messageContent = "";
    // Sorted newest first, so moveToFirst reads only the latest message, whichever change
    // triggered this call.
    Cursor cursor = context.getContentResolver().query(inboxUri, null, null, null, "date desc");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        messageAddress = cursor.getString(cursor.getColumnIndex("address"));
        messageContent = cursor.getString(cursor.getColumnIndex("body"));
        try {
          //采用默认验证码格式
          Pattern complexPattern = UserCenterConfig.getMessagePattern();
          if (complexPattern == null) {
            complexPattern = codePattern;
          }

          Matcher matcher = complexPattern.matcher(messageContent);
          if (matcher.find()) {
            code = matcher.group(0);
            String lastCodeStr = lastCode.first;
            long lastCodeTime = lastCode.second;
            long currentTime = System.currentTimeMillis();
            // Repeated notifications for the same message yield the same code and send it once. A
            // new SMS carrying the same code as the previous one is also suppressed until a
            // different code arrives.
            if (!TextUtils.isEmpty(code) && !lastCodeStr.equals(code)) {
              UcLog.d("SmsObserver", "sendCode");
              lastCode = new Pair<>(code, currentTime);
              if (handler != null) {
                handler
                    .obtainMessage(0, code)
                    .sendToTarget();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Closed after any row, match or caught parse exception.
      cursor.close();
    }
    UcLog.d("SmsObserver", "发件人：" + messageAddress);
  }
}

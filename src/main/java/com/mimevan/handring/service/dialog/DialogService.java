/*
 * Shows a native alert dialog whose buttons come from a JSON array and reports the chosen button
 * back to the web page. dialog parses the array into DialogBtn items, binds up to three of them to
 * the builder's positive, negative and neutral slots, and shows the dialog. Each click dismisses
 * it and sends an event, named by function and carrying that button's code, through
 * WebMainActivity.jsInterface.
 */
package com.mimevan.handring.service.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mimevan.handring.activity.WebMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogService {
    private Context mContext;

    public DialogService(Context context) {
        mContext = context;
    }

    /**
     * 展示 Dialog 提示框
     *
     * @param title    标题
     * @param msg      消息
     * @param buttons  按钮列表（JSON 数组，每项含 code 与 text）
     * @param function 点击按钮后回调给 js 的事件名
     * @return 固定返回 "CANCEL"
     */
    public String dialog( String title, String msg, String buttons,final String function) {
        // Buttons parsed before a malformed entry stay in the list, because a JSONException ends
        // the loop and the dialog is still built from what was read. A buttons string that cannot
        // be parsed at all yields a dialog with no buttons.
        List<DialogBtn> list = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(buttons);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be an object holding code and text; a missing key throws
                // JSONException and stops parsing at that element.
                JSONObject object  = (JSONObject) jsonArray.get(i);
                DialogBtn btn = new DialogBtn();
                btn.setCode(object.getString("code"));
                btn.setText(object.getString("text"));
                list.add(btn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle(title);
        // The position in the array picks the slot: index 0 becomes the positive button, 1 the
        // negative and 2 the neutral, and later entries match no case and are left out. For
        // [{code:"ok",text:"OK"},{code:"no",text:"Cancel"}] the dialog shows OK as positive and
        // Cancel as negative.
        for (int i=0;i<list.size();i++){
            // The button is copied to a final local so each anonymous listener captures its own
            // button rather than the loop index.
            final DialogBtn dialogBtn =list.get(i);
            switch (i){
                case 0:
                    builder.setPositiveButton(dialogBtn.getText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is closed first, so it disappears even if building the
                            // event JSON fails.
                            dialog.dismiss();
                            try {
                                // Builds {"event": function, "data": {"buttonCode": code}}; the
                                // three listeners differ only in the slot they are bound to.
                                JSONObject paramsJson = new JSONObject();
                                paramsJson.put("buttonCode",dialogBtn.getCode());
                                JSONObject eventJson = new JSONObject();
                                eventJson.put("event", function);
                                eventJson.put("data", paramsJson);

                                // JSONObject.quote turns the serialized event into a JavaScript
                                // string literal, so onTsEvent receives a JSON string to parse
                                // rather than an object.
                                String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
                                WebMainActivity.jsInterface.runScript(jsCallStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 1:
                    builder.setNegativeButton(dialogBtn.getText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                JSONObject paramsJson = new JSONObject();
                                paramsJson.put("buttonCode",dialogBtn.getCode());
                                JSONObject eventJson = new JSONObject();
                                eventJson.put("event", function);
                                eventJson.put("data", paramsJson);
                                String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
                                WebMainActivity.jsInterface.runScript(jsCallStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 2:
                    builder.setNeutralButton(dialogBtn.getText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                JSONObject paramsJson = new JSONObject();
                                paramsJson.put("buttonCode",dialogBtn.getCode());
                                JSONObject eventJson = new JSONObject();
                                eventJson.put("event", function);
                                eventJson.put("data", paramsJson);
                                String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
                                WebMainActivity.jsInterface.runScript(jsCallStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
        // show() does not block, so the method returns before any click; the page learns the
        // choice only from the onTsEvent call.
        builder.create().show();
        return "CANCEL";
    }
}

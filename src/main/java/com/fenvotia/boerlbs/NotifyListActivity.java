/*
 * Downloads the notifications for the "cid" extra, lists them, and deletes one item through a
 * long-press context menu or all of them through the clear button. Each request runs on a worker
 * thread, stores its raw reply in the shared result field, and posts a message to mHandler. On 257
 * the handler parses a list reply into notifyItems and rebuilds the adapter. On 258 it checks a
 * delete reply and reloads the list on "1". Because the adapter is built from notifyItems in
 * order, a list position is also an index into notifyItems.
 */
package com.fenvotia.boerlbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyListActivity extends Activity {
    TextView tv_noData;
    ListView listView;
    String cid;
    /**
     * Holds the reply of the most recent request from either worker thread. Both handler cases
     * read it, and each new request overwrites it.
     */
    String result;
    ProgressDialog pd;
    /**
     * Kept in the same order as the adapter rows, so the long-press position can be used as an
     * index here.
     */
    ArrayList<NotifyItem> notifyItems = new ArrayList<NotifyItem>();

    /**
     * The item of the last long press, which the delete menu choice acts on.
     */
    NotifyItem currNotifyItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);

        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");

        listView = findViewById(R.id.nl_listView);
        tv_noData = findViewById(R.id.nl_tv_noData);

        // The "no data" view shows until a list reply with at least one valid row arrives.
        listView.setVisibility(View.GONE);
        tv_noData.setVisibility(View.VISIBLE);

        findViewById(R.id.nl_btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.nl_btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "是" answer is on the negative button and is the only one that deletes. It
                // passes the cid in place of an item id, and deleteNotify adds type=4.
                new AlertDialog.Builder(NotifyListActivity.this).setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteNotify(true, cid);
                    }
                }).setPositiveButton("否", null).setMessage("确定要清空所有通知吗？").setTitle("清空").setIcon(android.R.drawable.ic_menu_delete).show();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is recorded before the menu opens. The menu listener is registered
                // again on every long press.
                currNotifyItem = notifyItems.get(i);
                listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        // Item id 4 must match the case in onContextItemSelected.
                        contextMenu.add(0, 4, 1, "删除该通知");
                    }
                });
                // Returning false leaves the long press unconsumed, so the list goes on to open
                // the context menu registered above.
                return false;
            }
        });

        getNotifyList();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 4://删除该条通知
                if (currNotifyItem != null) {
                    deleteNotify(false, currNotifyItem.id);
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    //删除通知
    public void deleteNotify(boolean deleteAll, String id) {
        String requestUrl = "http://service.example/DeleteNotification.php?username=" + Uri.encode(Util.getUserName(NotifyListActivity.this)) + "&password=" + Uri.encode(Util.getPassWord(NotifyListActivity.this)) + "&id=" + id;
        // With deleteAll, id carries the cid and type=4 is added. Without it, id is a single
        // notification id.
        if (deleteAll) {
            requestUrl += "&type=4";
        }
        MyLog.d("delete", requestUrl);
        pd = ProgressDialog.show(NotifyListActivity.this, "", "正在处理……");

        final String finalRequestUrl = requestUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply is stored before message 258 is sent, so the handler reads this reply.
                result = Util.http_get(finalRequestUrl);
                mHandler.sendEmptyMessage(258);
            }
        }).start();
    }

    //获取通知列表
    public void getNotifyList() {
        pd = ProgressDialog.show(NotifyListActivity.this, "", "正在获取数据，请稍候……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cid goes in a parameter named cID, and the current time in temp makes each
                // request URL unique.
                String requestUrl = "http://service.example/getNotifyList.php?username=" + Uri.encode(Util.getUserName(NotifyListActivity.this)) + "&password=" + Uri.encode(Util.getPassWord(NotifyListActivity.this)) + "&cID=" + cid + "&temp=" + System.currentTimeMillis();
                result = Util.http_get(requestUrl);
                mHandler.sendEmptyMessage(257);
            }
        }).start();
    }

    //填充列表
    public void inflateNotifyList() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (NotifyItem item : notifyItems) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("msg", item.msg);
            map.put("addTime", item.added_on);
            // 0表示等待接收，1表示已送达未阅读，2表示已经阅读
            String tagText = "等待接收";
            if (item.tag.equals("1")) {
                tagText = "已送达，未阅读";
            } else if (item.tag.equals("2")) {
                tagText = "已于 " + item.updated_on + " 阅读";
            }
            map.put("tag", tagText);
            list.add(map);
        }
        // The keys and view ids pair up by position: addTime, msg and tag fill the add, msg and
        // tag views.
        SimpleAdapter adapter = new SimpleAdapter(NotifyListActivity.this, list, R.layout.listitem_notify,
                new String[]{"addTime", "msg", "tag"},
                new int[]{R.id.layout_nl_add, R.id.layout_nl_msg, R.id.layout_nl_tag});
        listView.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            tv_noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            tv_noData.setVisibility(View.VISIBLE);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257://获取到通知列表
                    // pd is null-checked because the handler can run only after one of the request
                    // methods has assigned it.
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    //列表数据
                    if (result.startsWith("lbs#|")) {
                        notifyItems.clear();
                        // A reply of exactly "lbs#|" means no notifications. It empties
                        // notifyItems and hides the list without replacing the adapter.
                        if (result.length() < 6) {
                            listView.setVisibility(View.GONE);
                            tv_noData.setVisibility(View.VISIBLE);
                            return;
                        }
                        result = result.substring(5);
                        // Records are separated by "#n|" and fields by "#|", and the -1 limit
                        // keeps trailing empty fields. For example, "7#|M#|1#|A#|U" becomes
                        // NotifyItem("7","M","1","A","U").
                        String[] items = result.split("#n\\|", -1);
                        for (String item : items) {
                            String[] attrs = item.split("#\\|", -1);
                            // Rows with fewer than five fields are skipped, and any fields after
                            // the fifth are ignored.
                            if (attrs.length > 4) {
                                notifyItems.add(new NotifyItem(attrs[0], attrs[1], attrs[2], attrs[3], attrs[4]));
                            }
                        }
                        inflateNotifyList();
                    }
                    break;
                case 258://删除操作后
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    // After a successful delete the list is fetched again, which overwrites result
                    // with the new list reply.
                    if (result.equals("1")) {
                        getNotifyList();
                    } else {
                        Toast.makeText(NotifyListActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}

/*
 * Shows document groups in an expandable list and lets the user open, save or delete a document
 * through a context menu. On creation the groups are fetched once; the adapter is built only when
 * that fetch succeeds, and group 0 is expanded. Tapping a document opens the context menu, whose
 * handler downloads the document, saves it into group 0 or deletes it. mDocGroups is the same list
 * the adapter reads, so the save and delete tasks change it in place and notify the adapter
 * instead of fetching again.
 */
package cn.obdara.ui.home;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import cn.obdara.R;
import cn.obdara.biz.DocumentBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.DocGroup;
import cn.obdara.model.Document;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.widget.WaitingView;

import java.util.List;

public class DocManageAct extends BaseReceiverAct {

    private WaitingView mWaitingView;
    private ExpandableListView mExLvDoc;
    private DocManageAdapter mAdapter;
    private List<DocGroup> mDocGroups;
    /**
     * One field per kind of request, kept so onDestroy can cancel them; starting another request
     * of a kind replaces the reference to the previous one.
     */
    private BizDataAsyncTask<Void> mDocSaveTask, mDocDeleteTask, mDocRetrieverTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doc_management);
        init();
    }

    private void init() {
        mWaitingView = (WaitingView) findViewById(R.id.waiting_view);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        mExLvDoc = (ExpandableListView) findViewById(R.id.ex_lv_doc_list);
        mExLvDoc.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group headers get no menu. For documents, group 0 uses its own menu resource and
                // every other group shares the general one.
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                MenuInflater inflater = getMenuInflater();
                if (type != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    if (groupPosition == 0) {
                        inflater.inflate(R.menu.doc_group_child_menu_my, menu);
                    } else {
                        inflater.inflate(R.menu.doc_group_child_menu, menu);
                    }
                }
            }
        });
        mExLvDoc.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // A plain tap shows the same context menu as a long press; returning false leaves
                // the click unconsumed.
                parent.showContextMenuForChild(v);
                return false;
            }
        });
        retrieveAllDocs();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The packed position decodes to the type, group and child of the row the menu was opened
        // on. Only document rows act; headers fall through.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        Document doc;
        final int id = item.getItemId();
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // The document is looked up by position in mDocGroups, which matches the rows on
            // screen because the adapter reads the same list.
            doc = mDocGroups.get(groupPosition).getDocs().get(childPosition);
            switch (id) {
            case R.id.doc_group_child_menu_item_open:
                NetworkFileUtil.download(this, doc);
                break;
            case R.id.doc_group_child_menu_item_save:
                saveToMyDoc(doc);
                break;
            case R.id.doc_group_child_menu_item_delete:
                deleteDoc(groupPosition, doc);
                break;
            }
        }
        // super is called for every item, handled or not, and its result is returned.
        return super.onContextItemSelected(item);
    }

    /**
     * Saves the document by id through DocumentBiz.saveToMyDoc. On success the same Document
     * object is appended to group 0 locally, so it then appears both in its original group and in
     * group 0.
     */
    private void saveToMyDoc(final Document doc) {
        mDocSaveTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mWaitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                DocumentBiz.saveToMyDoc(doc.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                mDocGroups.get(0).getDocs().add(doc);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mWaitingView.hide();
            }

        };
        mDocSaveTask.execute();
    }

    /**
     * Deletes the document by id through DocumentBiz, then removes it from the group it was shown
     * in, captured when the menu item was chosen. The removal matches by equals and touches only
     * that group, so another group holding the same object keeps its entry.
     */
    private void deleteDoc(final int group, final Document doc) {
        mDocDeleteTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mWaitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                DocumentBiz.deleteDoc(doc.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {

                mDocGroups.get(group).getDocs().remove(doc);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mWaitingView.hide();
            }

        };
        mDocDeleteTask.execute();
    }

    private void retrieveAllDocs() {
        mDocRetrieverTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mWaitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The list is assigned during the work step and is only wrapped in an adapter on
                // success.
                mDocGroups = DocumentBiz.retrieveAllDocs();
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                mAdapter = new DocManageAdapter(DocManageAct.this, mDocGroups);
                mExLvDoc.setAdapter(mAdapter);
                // Group 0 is opened by default; it is also where saved documents are appended.
                mExLvDoc.expandGroup(0);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mWaitingView.hide();
            }

        };
        mDocRetrieverTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels whichever of the three tasks was created; each field holds only the latest task
        // of its kind.
        super.onDestroy();
        if (mDocSaveTask != null) {
            mDocSaveTask.cancel(true);
        }
        if (mDocDeleteTask != null) {
            mDocDeleteTask.cancel(true);
        }
        if (mDocRetrieverTask != null) {
            mDocRetrieverTask.cancel(true);
        }
    }

}

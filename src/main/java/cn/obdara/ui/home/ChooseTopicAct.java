/*
 * Loads the topic names once in a background task and stores each one as #name# in allTopics.
 * curTopics holds the subset that the ArrayAdapter draws. Every keystroke reruns filterTopics,
 * which rebuilds curTopics from allTopics and updates the new-topic row. A tap on a listed topic
 * or on the new-topic row goes through chooseTopic, which returns the text and closes the screen.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Topic;
import cn.obdara.ui.BaseAct;
import cn.obdara.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic picker. Lists the current organisation's topics, or a group's when "group_id" is given,
 * filtered by the typed key; the key itself can be inserted as a new topic. The choice goes back
 * as "topic" = "#text#" under result code 32.
 */
public class ChooseTopicAct extends BaseAct {
	private EditText edtSearch;
	private TextView tvInputTopic;
	private WaitingView waitingView;
	/**
	 * The full list, every entry in #name# form; it is replaced only when the load succeeds.
	 */
	private List<String> allTopics = new ArrayList<String>();
	/**
	 * Owned by the adapter, so it must be changed in place and never reassigned, or the list stops
	 * following it.
	 */
	private List<String> curTopics = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private BizDataAsyncTask<List<Topic>> topicTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_topic);
		init();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtSearch = (EditText) findViewById(R.id.edt_search_topic_key);
		tvInputTopic = (TextView) findViewById(R.id.tv_input_topic);
		ListView lvTopics = (ListView) findViewById(R.id.lv_topics);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		adapter = new ArrayAdapter<String>(this, R.layout.topic_list_item, curTopics);
		lvTopics.setAdapter(adapter);
		lvTopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseTopic(curTopics.get(position));
			}
		});
		tvInputTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row shows the stripped key, so tapping it returns the same #key# text it
				// displays.
				chooseTopic(toTopicText(edtSearch.getText().toString()));
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterTopics();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// -1 when no group was passed, which selects the organisation-wide topics in
		// retrieveTopics.
		retrieveTopics(getIntent().getIntExtra("group_id", -1));
	}

	/** "abc", "#abc#" and " abc " all give "#abc#". */
	private String toTopicText(String name) {
		return "#" + name.replace("#", "").trim() + "#";
	}

	/** Shows the topics containing the key, and offers the key itself as a new topic. */
	private void filterTopics() {
		// Uses the same cleaning as toTopicText, so "#ab" matches "#abc#" through its inner "ab".
		// An empty key is contained in every string, so all topics are shown.
		String key = edtSearch.getText().toString().replace("#", "").trim();
		curTopics.clear();
		for (String topic : allTopics) {
			if (topic.contains(key)) {
				curTopics.add(topic);
			}
		}
		adapter.notifyDataSetChanged();
		if (key.length() == 0) {
			tvInputTopic.setVisibility(View.GONE);
		} else {
			// For the key "ab" the row reads the new_topic text followed by " #ab#".
			tvInputTopic.setText(getString(R.string.new_topic) + " " + toTopicText(key));
			tvInputTopic.setVisibility(View.VISIBLE);
		}
	}

	private void chooseTopic(String topic) {
		Intent i = new Intent();
		i.putExtra("topic", topic);
		setResult(AppConfig.ResultCode.CHOOSE_TOPIC_OK, i);
		finishWithAnim();
	}

	private void retrieveTopics(final int groupId) {
		topicTask = new BizDataAsyncTask<List<Topic>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<Topic> doExecute() throws ZYException, BizFailure {
				// -1 (no group extra) picks WeiboBiz; any other id, including 0, asks GroupBiz for
				// that group.
				return groupId == -1 ? WeiboBiz.retrieveTopics() : GroupBiz.retrieveGroupTopics(groupId);
			}

			@Override
			protected void onExecuteSucceeded(List<Topic> result) {
				allTopics.clear();
				for (Topic topic : result) {
					allTopics.add(toTopicText(topic.getName()));
				}
				// Reapplies whatever key was typed while the load ran, so the list matches the
				// box.
				filterTopics();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Hidden here rather than in onExecuteSucceeded so that a failed load also clears
				// the spinner.
				waitingView.hide();
			}
		};
		topicTask.execute();
	}

	@Override
	protected void finishWithAnim() {
		// Pickers opened with bottom_to_top close downwards.
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (topicTask != null) {
			// After cancel, AsyncTask skips onPostExecute, so no callback reaches the views of the
			// destroyed screen.
			topicTask.cancel(true);
		}
	}
}

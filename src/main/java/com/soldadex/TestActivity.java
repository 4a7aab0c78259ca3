/*
 * Runs a quiz for one knowledge point: the question list is fetched on a worker thread, each
 * question is shown with its options in a checkbox list, the user's picks are stored per question,
 * and a score is computed and uploaded. Worker threads write their result into a field (json or
 * jsonScroe) and post a message code, and the handler then updates the views on the main thread.
 * The handler, initList, onClick and the adapter all share questionIndex, isSelected and the
 * answer arrays. The first WHAT_SUCCESS must run before navigation, since it allocates those
 * arrays. After a successful upload, type becomes 1 and the screens switch to review mode, which
 * shows each correct answer.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CustomDialog;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity implements View.OnClickListener{
	
	private ImageView btn_back;
	private ImageView iv_radio;
	private ImageView iv_checkbox;
	private ImageView btn_last;
	private ImageView btn_next;
	private ImageView btn_sub;
	private ImageView btn_show;
	private TextView txt_tip;
	private LinearLayout lin_test;
	private LinearLayout lin_show_test;
	private TextView txt_num;
	private TextView txt_title;
	private TextView txt_show_test;
	private TextView txt_true;
	private ListView testListView;
	private UserHtttpService mHttpService;
	private CustomDialog loadingProgress;
	private JSONObject json;
	private JSONArray jsonArray;
	private JSONObject jsonQuestion;
	//正确答案
	private String[] answerTrue;
	//多选正确答案
	private String[] answerTrueByMore;
	//单选
	private String[] answer;
	//多选
	private String[] answerMore;
	/**
	 * Reply from the score upload, written by the worker thread and read when the handler gets
	 * WHAT_ADD.
	 */
	private JSONObject jsonScroe;
	ListAdapter adapter;
	private String knowledgePonitId;
	/**
	 * Zero-based position in jsonArray of the question on screen; the adapter also reads it to
	 * find the stored answer.
	 */
	private int questionIndex = 0;
	/**
	 * Message codes the worker threads post to the handler.
	 */
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_ADD = 2;
	private static final int WHAT_FAIL = -1;
	private String typeName;
	ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Map<Integer, Boolean> isSelected;//选项选中状态
	private String user_id;
	/**答题总得分*/
	private int total = 0;
	/**
	 * Once set to 1, it stays 1 for the life of the activity, so initList keeps showing correct
	 * answers and the next button is no longer swapped for submit.
	 */
	private int type = 0;//1为成绩
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		init();
	}

	private void init() {
		loadingProgress = new CustomDialog(this);
		mHttpService = new UserHtttpService(this);
		btn_back = (ImageView) findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("考试试题");
		iv_radio = (ImageView) findViewById(R.id.iv_radio);
		iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);
		user_id = SharedPreferencesUtil.getString(this, "user_id");
		// The caller must put the knowledge point id in the "id" extra; it is used for both the
		// question fetch and the score upload.
		knowledgePonitId = getIntent().getExtras().getString("id");
		btn_last = (ImageView) findViewById(R.id.btn_last);
		btn_next = (ImageView) findViewById(R.id.btn_next);
		btn_sub = (ImageView) findViewById(R.id.btn_sub);
		btn_show = (ImageView) findViewById(R.id.btn_show);
		lin_test = (LinearLayout) findViewById(R.id.lin_test);
		lin_show_test = (LinearLayout) findViewById(R.id.lin_show_test);
		txt_show_test = (TextView) findViewById(R.id.txt_show_test);
		txt_true = (TextView) findViewById(R.id.txt_true);
		txt_num = (TextView) findViewById(R.id.txt_num);
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		btn_show.setOnClickListener(this);
		testListView = (ListView) findViewById(R.id.testListView);
		questionList(knowledgePonitId);
	}
	
	/**
	 * Runs the request off the main thread and stores the reply in json; any exception posts
	 * WHAT_FAIL instead of WHAT_SUCCESS.
	 */
	private void questionList(final String knowledgePonitId) {		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					json = mHttpService.questionList(knowledgePonitId);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	 /**
	  * Same pattern as questionList: the reply goes into jsonScroe and the handler is told with
	  * WHAT_ADD, or with WHAT_FAIL on any exception.
	  */
	 private void addScore(final String userId, final String knowledgePonitId, final String score) {
		 
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						jsonScroe=mHttpService.addScore(userId, knowledgePonitId, score);
						handler.sendEmptyMessage(WHAT_ADD);
					} catch (Exception e) {
						handler.sendEmptyMessage(WHAT_FAIL);
						e.printStackTrace();
					}
				} 
			}).start();
	 }
	 
	 /**
	  * Cached in each row's tag so that recycled rows skip findViewById.
	  */
	 class ViewHolder{
		 CheckBox checkBox;
	     TextView tv_sequence;
	     TextView tv_sectionname;
	 }
	
	
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_SUCCESS:
				if(json != null){
					// Only a reply whose text is exactly {"rows":[]} counts as having no
					// questions; the tip is shown and the quiz area is hidden.
					if(json.toString().equals("{\"rows\":[]}")){
						txt_tip.setVisibility(View.VISIBLE);
						lin_test.setVisibility(View.GONE);
					}else{
						try {
							jsonArray = json.getJSONArray("rows");
							// All four arrays have one slot per question and are allocated only
							// here, so picks saved during navigation survive until the list is
							// fetched again.
							answer = new String[jsonArray.length()];
							answerTrue = new String[jsonArray.length()];
							answerTrueByMore = new String[jsonArray.length()];
							answerMore = new String[jsonArray.length()];
							jsonQuestion = jsonArray.getJSONObject(questionIndex);
							txt_num.setText("第"+(questionIndex+1)+"题");
							typeName = jsonQuestion.getString("typeName");
							if(typeName.equals("单选")){
								iv_radio.setVisibility(View.VISIBLE);
								iv_checkbox.setVisibility(View.GONE);
							}else{
								iv_radio.setVisibility(View.GONE);
								iv_checkbox.setVisibility(View.VISIBLE);
							}
							txt_title.setText(jsonQuestion.getString("content"));
							JSONArray jarr = jsonQuestion.getJSONArray("answerList");
							list.clear();
							int trueType = 0;
							String typeStr = "";
							// Builds one row map per option and records the correct answer as
							// option indexes. For a single-choice question, the last option marked
							// right wins; for multiple choice, right options at 0 and 2 give
							// "0,2", always in ascending order.
							for(int i =0;i<jarr.length();i++){
								JSONObject json = jarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("content", json.getString("content"));
								map.put("artificialMarking", json.getString("artificialMarking"));
								if(typeName.equals("单选")){
									boolean isTrue = json.getBoolean("right");
									if(isTrue)
									answerTrue[questionIndex] = i+"";
								}else{//多选
									boolean isTrue = json.getBoolean("right");
									if(isTrue){
										if(trueType == 0){
											typeStr = i+"";
											answerTrueByMore[questionIndex] = typeStr;
											trueType ++;
										}else{
											typeStr =typeStr + ","+ i;
											answerTrueByMore[questionIndex] = typeStr;
										}
										
									}
								}
								list.add(map);
							}
							if(isSelected != null){
								isSelected = null;
							}
							// One false entry per option, keyed 0..n-1; getView and the checkbox
							// listener both depend on every key being present.
							isSelected = new HashMap<Integer, Boolean>();
							for (int i = 0; i < list.size(); i++) {
								isSelected.put(i, false);
							}
							adapter = new ListAdapter(getApplicationContext(), list);						
							testListView.setAdapter(adapter);	
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case WHAT_ADD:
				try {
					// A true result hides the quiz, shows the total and enters review mode; a
					// false result only shows a toast.
					Boolean result = jsonScroe.getBoolean("result");
					if(result){
						lin_test.setVisibility(View.GONE);
						lin_show_test.setVisibility(View.VISIBLE);
						txt_show_test.setText("您本次考试成绩为"+total+"分");
						type = 1;
					}else{
						Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WHAT_FAIL:
				// jsonArray is still null only if the question fetch failed, so the empty quiz is
				// hidden; after an upload failure the quiz stays visible.
				if(jsonArray == null){
					lin_test.setVisibility(View.GONE);
				}
				Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}	
	};
	
	/**
	 * Loads any question by index, like the first load in the handler, but without reallocating
	 * the arrays, so earlier picks stay in answer and answerMore. Callers always pass the field
	 * questionIndex, so the label built from this.questionIndex agrees with the arrays.
	 */
	private void initList(int questionIndex) {
		try {
			System.out.println("questionIndex:"+questionIndex);
			jsonQuestion = jsonArray.getJSONObject(questionIndex);
			txt_num.setText("第"+(this.questionIndex+1)+"题");
			txt_title.setText(jsonQuestion.getString("content"));
			typeName = jsonQuestion.getString("typeName");
			if(typeName.equals("单选")){
				iv_radio.setVisibility(View.VISIBLE);
				iv_checkbox.setVisibility(View.GONE);
			}else{
				iv_radio.setVisibility(View.GONE);
				iv_checkbox.setVisibility(View.VISIBLE);
			}
			JSONArray jarr = jsonQuestion.getJSONArray("answerList");
			list.clear();
			int trueType = 0;
			String typeStr = "";
			for(int i =0;i<jarr.length();i++){
				JSONObject json = jarr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", json.getString("id"));
				map.put("content", json.getString("content"));
				map.put("artificialMarking", json.getString("artificialMarking"));
				if(typeName.equals("单选")){
					boolean isTrue = json.getBoolean("right");
					if(isTrue)
					answerTrue[questionIndex] = i+"";
				}else{//多选
					boolean isTrue = json.getBoolean("right");
					if(isTrue){
						if(trueType == 0){
							typeStr = i+"";
							answerTrueByMore[questionIndex] = typeStr;
							trueType ++;
						}else{
							typeStr = typeStr + ","+ i;
							answerTrueByMore[questionIndex] = typeStr;
						}
					}
				}
				list.add(map);
			}
			if(isSelected != null){
				isSelected = null;
			}
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
			// In review mode, the stored correct indexes are mapped back to option text; for
			// example "0,2" yields the content of options 0 and 2, joined with a comma.
			if(type != 0){
				if(!typeName.equals("单选")){
					Map<String, String> mapTrue;
					String trueStr = "";
					String moreTrueStr[] = answerTrueByMore[questionIndex].split(",");
					for(int i = 0; i < moreTrueStr.length; i++){
						mapTrue = list.get(Integer.parseInt(moreTrueStr[i]));
						if(i == 0){
							trueStr = mapTrue.get("content");
						}else{
							trueStr = trueStr+","+mapTrue.get("content");
						}
						
					}
					txt_true.setText("正确答案为："+trueStr);
					System.out.println("answer:"+answerTrueByMore[questionIndex]);
				}else{
					Map<String, String> mapTrue = list.get(Integer.parseInt(answerTrue[questionIndex]));
					String trueStr = mapTrue.get("content");
					txt_true.setText("正确答案为："+trueStr);
				}		
			}
			adapter = new ListAdapter(getApplicationContext(), list);						
			testListView.setAdapter(adapter);	
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Before every move, the current checkboxes are saved into the answer arrays, because
		// isSelected is rebuilt for each question.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_last:
			if(questionIndex == 0){
				Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(typeName.equals("单选")){
					// For single choice, the last checked index is kept; the listener lets at most
					// one box stay checked.
					for (int i = 0; i < isSelected.size(); i++) {
						System.out.println("check:"+isSelected.get(i));
						if(isSelected.get(i)){
							answer[questionIndex] = i+"";
						}
					}
				}else{
					// Checked boxes are joined in ascending order, so boxes 1 and 3 give "1,3",
					// which matches the form of answerTrueByMore. With nothing checked, the slot
					// keeps its earlier value.
					int typeTrue = 0;
					for(int i = 0; i < isSelected.size(); i++){
						if(isSelected.get(i)){
							if(typeTrue == 0){
								answerMore[questionIndex] = i+"";
								typeTrue ++;
							}else{
								answerMore[questionIndex] = answerMore[questionIndex] +","+ i;
							}
						}
					}
				}
				// Stepping back always leaves the last question, so next is shown again and submit
				// is hidden.
				btn_next.setVisibility(View.VISIBLE);
				btn_sub.setVisibility(View.GONE);
				questionIndex -- ;
				initList(questionIndex);
			}
			break;
		case R.id.btn_next:
			// Until the first fetch succeeds, jsonArray is null and typeName is unset.
			if(jsonArray == null) return;//题目还没取到
			if(typeName.equals("单选")){
				for (int i = 0; i < isSelected.size(); i++) {
					System.out.println("check:"+isSelected.get(i));
					if(isSelected.get(i)){
						answer[questionIndex] = i+"";
					}
				}
			}else{
				int typeTrue = 0;
				for(int i = 0; i < isSelected.size(); i++){
					if(isSelected.get(i)){
						if(typeTrue == 0){
							answerMore[questionIndex] = i+"";
							typeTrue ++;
						}else{
							answerMore[questionIndex] = answerMore[questionIndex] +","+ i;
						}
					}
				}
			}
			
			// A question cannot be left forward without a pick; the empty branches mean an answer
			// is present.
			if(typeName.equals("单选")){
				if(answer[questionIndex] != null){
					
				}else{
					Toast.makeText(getApplicationContext(), "请先选择答案！", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				if(answerMore[questionIndex] != null){
					
				}else{
					Toast.makeText(getApplicationContext(), "请先选择答案！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Stops on the last question without moving.
			if(jsonArray.length()-1 <= questionIndex){
				Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
				return;
			}
			questionIndex ++;
			initList(questionIndex);
			// Only in exam mode does reaching the last question swap next for submit; in review
			// mode submit stays hidden.
			if(type == 0){
				if(jsonArray.length()-1 <= questionIndex){
					btn_sub.setVisibility(View.VISIBLE);
					btn_next.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_sub:
			if(typeName.equals("单选")){
				for (int i = 0; i < isSelected.size(); i++) {
					System.out.println("check:"+isSelected.get(i));
					if(isSelected.get(i)){
						answer[questionIndex] = i+"";
					}
				}
			}else{
				int typeTrue = 0;
				for(int i = 0; i < isSelected.size(); i++){
					if(isSelected.get(i)){
						if(typeTrue == 0){
							answerMore[questionIndex] = i+"";
							typeTrue ++;
						}else{
							answerMore[questionIndex] = answerMore[questionIndex] +","+ i;
						}
					}
				}
			}
			
			if(typeName.equals("单选")){
				if(answer[questionIndex] != null){
					
				}else{
					Toast.makeText(getApplicationContext(), "请先选择答案！", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				if(answerMore[questionIndex] != null){
					
				}else{
					Toast.makeText(getApplicationContext(), "请先选择答案！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Each question whose stored string equals the correct string adds 10 points. A
			// question fills only the array of its own type, so each question can score at most
			// once; for example, 3 matches out of 5 gives 30. The second loop uses answer.length
			// because both arrays have the same size.
			total = 0;
			for (int i = 0; i < answer.length; i++) {	
				if(answer[i] != null && answer[i].equals(answerTrue[i])){
					total = total + 10;
				}	
			}
			for (int i = 0; i < answer.length; i++) {	
				if(answerMore[i] != null && answerMore[i].equals(answerTrueByMore[i])){
					total = total + 10;
				}	
			}
			addScore(user_id, knowledgePonitId, total+"");	
			break;
		// Leaves the result panel and restarts from the first question in review mode; type stays
		// 1 and the saved picks are kept, so initList shows each correct answer beside the earlier
		// choice.
		case R.id.btn_show:
			lin_show_test.setVisibility(View.GONE);
			lin_test.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
			btn_sub.setVisibility(View.GONE);
			questionIndex = 0;
			total = 0;
			initList(questionIndex);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows one checkbox row per option map in list; the checked state comes only from isSelected,
	 * not from the views.
	 */
	class ListAdapter extends BaseAdapter{
	    private Context context;
	    private LayoutInflater inflater;
	    private List items;

	    public ListAdapter(Context context, List data){
	    	this.context = context;
	    	this.items = data;
	        initLayoutInflater();
	    }

	    void initLayoutInflater(){
	        this.inflater = LayoutInflater.from(this.context);
	    }

	    public int getCount(){
	        return this.items.size();
	    }

	    public Object getItem(int position){
	        return this.items.get(position);
	    }

	    public long getItemId(int position){
	        return 0L;
	    }

	    public View getView(final int position, View convertView, ViewGroup arg2){
	        Map map;
	    	ViewHolder holder;
	        if (convertView == null){
	        	convertView = this.inflater.inflate(R.layout.item_test, null);
	            holder = new ViewHolder();	
	            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb_section);
	            holder.tv_sequence = ((TextView)convertView.findViewById(R.id.tv_zxing_section_sequence));
	            holder.tv_sectionname = ((TextView)convertView.findViewById(R.id.tv_zxing_sectionname));
	            convertView.setTag(holder);
	        }
	        else{
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Each call marks the stored answer in isSelected again, so a revisited question shows
	        // its earlier picks.
	        if(typeName.equals("单选")){
	        	if(answer[questionIndex] != null){
			        isSelected.put(Integer.parseInt(answer[questionIndex]), true);
	        	}
	        }else{
	        	if(answerMore[questionIndex] != null){
	        		System.out.println(answerMore[questionIndex]);
	        		String more[] = answerMore[questionIndex].split(",");
	        		for(int i=0; i<more.length; i++){
	        			System.out.println("more:"+more[i]);
	        			isSelected.put(Integer.parseInt(more[i]), true);
	        		}
	        	}
	        }
	       
	        holder.checkBox.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Flips the state for this row; positions always exist in isSelected because
					// it is filled for every option.
					boolean cur = isSelected.get(position);
		            
		            if(cur){
		                cur = false;
		            }else{
		                cur = true;
		            }
		            
		            // For single choice, every box is cleared first, so at most one stays checked.
		            if(typeName.equals("单选")){
		            	for(Integer p : isSelected.keySet()){
		            		isSelected.put(p, false);
		            	}
		            }
		            
		            // The stored answer is cleared because getView would otherwise re-mark the old
		            // picks on the next redraw and undo this change; the navigation handlers
		            // rebuild the answer from isSelected.
		            answer[questionIndex] = null;
		            answerMore[questionIndex] = null;
		            isSelected.put(position, cur);
		            
		            // Redraws all rows so that boxes cleared for single choice are updated too.
		            ListAdapter.this.notifyDataSetChanged();
				}
			});
	        
	        map = (Map)this.items.get(position);
	        holder.tv_sequence.setText(String.valueOf(position + 1));
	        holder.tv_sectionname.setText((String)map.get("content"));
	        
	        // Always set from the map because a recycled row still carries the checked state of
	        // its previous position.
	        holder.checkBox.setChecked(isSelected.get(position));

	        return convertView;
	    }

	}
}

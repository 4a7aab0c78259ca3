/*
 * Lets a new user register: a company list is fetched in the background when the screen opens, and
 * tapping the register button runs a chain of field checks before sending the form in a second
 * background request. Each worker thread stores the server reply in the shared json field and then
 * posts a message code to handler. handler runs on the thread that created the activity, so it
 * updates spinners, shows toasts and dismisses the loading dialog there. The register button does
 * nothing useful until the company spinner has an adapter, because a missing selection stops the
 * click.
 */
package com.soldadex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldadex.bean.SpinnerDect;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.StringUtils;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册用户界面
 */
public class RegisterUserActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	
	/**
	 * The seven text fields are read only when the register button is clicked, never on each
	 * keystroke.
	 */
	private EditText et_username, et_password, et_again_password, et_realname, et_idnumber, et_phone, et_dzb;
	
	private Spinner spinner_idtype, spinner_companyId;
	
	/**
	 * These values are copied from the fields at click time and overwritten on every click.
	 */
	private String username, password, again_password, dzb, realname, idnumber, phone;
	
	private int companyId, idtype;
	
	private Button btn_register;
	
	private ImageView back;
	private ImageView home;

	/**
	 * Message codes sent from the worker threads to handler: 0 for the company list, 1 for the
	 * registration reply, -1 for any exception.
	 */
	private static final int WHAT_COMPANY = 0x000;
	private static final int WHAT_SUCCESS = 0x001;
	private static final int WHAT_EXCE = -1;
	
	private CustomDialog loadingDialog;
	
	/**
	 * companyIds is filled from the server reply, while idtypes is a fixed list of five entries
	 * built in init.
	 */
	private List<SpinnerDect> companyIds = new ArrayList<>();
	private List<SpinnerDect> idtypes = new ArrayList<>();
	
	private ArrayAdapter<SpinnerDect> adapterSpinner, adapterCompany;
	
	private UserHtttpService mHttpService;

	/**
	 * Written by a worker thread just before it posts a message, then read by handler, so each
	 * case reads the reply of the request that sent it.
	 */
	private JSONObject json; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		init();
	}
	
	private void init(){
		loadingDialog = new CustomDialog(this);
		// Touching outside cannot close the dialog, so it stays up until a handler case dismisses
		// it.
		loadingDialog.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.title)).setText("用户注册");
		
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		
		et_again_password = (EditText) findViewById(R.id.et_again_password);
		et_realname = (EditText) findViewById(R.id.et_realname);
		
		et_idnumber = (EditText) findViewById(R.id.et_idnumber);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_dzb = (EditText) findViewById(R.id.et_dzb);
		btn_register = (Button) findViewById(R.id.btn_res_register);
		
		/**
		 * idtypes列表数据赋值
		 * */
		idtypes.add(new SpinnerDect(0, "党员"));
		// The numeric ids, 0 to 4, are what is sent as idtype, not the labels.
		idtypes.add(new SpinnerDect(1, "预备党员"));
		idtypes.add(new SpinnerDect(2, "入党积极分子"));
		idtypes.add(new SpinnerDect(3, "群众"));
		idtypes.add(new SpinnerDect(4, "非中共党员"));
		
		spinner_idtype = (Spinner) findViewById(R.id.spinner_idtype);
		adapterSpinner = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, idtypes);
		adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_idtype.setAdapter(adapterSpinner);
		
		spinner_companyId = (Spinner) findViewById(R.id.spinner_companyId);
		
		// The company request starts here, so spinner_companyId has no adapter until the
		// WHAT_COMPANY message arrives.
		getCompanyIds();
		btn_register.setOnClickListener(this);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_COMPANY:
				try {
					loadingDialog.dismiss();
					// A reply without a "data" array throws JSONException, which is caught below:
					// the dialog is closed and no toast is shown.
					JSONArray data = json.getJSONArray("data");
					int len = data.length();
					System.out.println(len);
					// An empty array shows a toast and leaves the company spinner without an
					// adapter, so every later register click stops at the null-selection check.
					if(len > 0){
						for (int i = 0; i < len; i++) {
							JSONObject jo = data.getJSONObject(i);
							int id = jo.getInt("id");
							String companyName = jo.getString("companyName");
							// Each id and companyName pair is appended to companyIds, which feeds
							// the adapter built after the loop.
							companyIds.add(new SpinnerDect(id, companyName));
						}
						adapterCompany = new ArrayAdapter<SpinnerDect>(RegisterUserActivity.this, android.R.layout.simple_spinner_item, companyIds);
						adapterCompany.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner_companyId.setAdapter(adapterCompany);
					}else{
						Toast toast = Toast.makeText(RegisterUserActivity.this, "获取单位失败", Toast.LENGTH_SHORT);
						toast.show();
					}
					
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				break;
			case WHAT_SUCCESS:
				try {
					loadingDialog.dismiss();
					// "success" shows the server msg and closes the screen. "fail" and "npfail"
					// show the server msg and keep the form open. Any other result shows a generic
					// toast.
					if(json.getString("result").equals("success")){
						Toast toast = Toast.makeText(RegisterUserActivity.this, json.getString("msg") , Toast.LENGTH_SHORT);
						toast.show();
						finish();
					}else if (json.getString("result").equals("fail")){
						Toast toast = Toast.makeText(RegisterUserActivity.this, json.getString("msg") , Toast.LENGTH_SHORT);
						toast.show();
				
					}else if (json.getString("result").equals("npfail")){
						Toast toast = Toast.makeText(RegisterUserActivity.this, json.getString("msg") , Toast.LENGTH_SHORT);
						toast.show();
					}else{
						Toast toast = Toast.makeText(RegisterUserActivity.this, "接口异常！", Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				break;
			// Every exception thrown in either worker thread ends here, whether it comes from the
			// network or from the service.
			case WHAT_EXCE:
				loadingDialog.dismiss();
				Toast toast = Toast.makeText(RegisterUserActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
		};	
	};
	
	private void getCompanyIds(){
		loadingDialog.show();
		mHttpService = new UserHtttpService(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					// json is assigned before the message is sent, so handler never reads a stale
					// reply for this request.
					json = mHttpService.getCompanyIds();
					handler.sendEmptyMessage(WHAT_COMPANY);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_EXCE);
				}
			}
		}).start();
	}
	
	//用户注册
	private void goRegister(final String username, final String password, final String realname, final String idnumber, final String phone, final int companyId, final int idtype, final String dzb){
		// The dialog shown here is dismissed only by handler, on WHAT_SUCCESS or WHAT_EXCE.
		loadingDialog.show();
		mHttpService = new UserHtttpService(this);
		new Thread(new Runnable() {
		
			public void run() {
				try {
					json = mHttpService.goRegisterUser(username, password, realname, idnumber, phone, companyId, idtype, dzb);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_EXCE);
				}
			
			}
		}).start();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// Reacts only when focus is lost, and even then the username case takes no action.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.et_username:
				break;
			}
		}
	}

	/**
	 * The checks are separate ifs, not else-ifs, so back finishes the screen and any other view
	 * falls through to the register check.
	 */
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		if (v == btn_register) {
			username = et_username.getText().toString();
			password = et_password.getText().toString();
			again_password = et_again_password.getText().toString();
			realname = et_realname.getText().toString();
			idnumber = et_idnumber.getText().toString();
			phone = et_phone.getText().toString();
			dzb = et_dzb.getText().toString();
			// A null selection means the company list never loaded or was empty, so the click
			// stops before any field checks.
			if(spinner_companyId.getSelectedItem() == null){
				Toast toast = Toast.makeText(this, "获取单位失败", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			companyId = ((SpinnerDect)spinner_companyId.getSelectedItem()).getId();
			// idtype always has a selection, because its adapter is set in init from the fixed
			// list.
			idtype = ((SpinnerDect)spinner_idtype.getSelectedItem()).getId();
			
			/**
			 * 输入判断
			 * */
			if(username.equals("")){
				// The first empty field, in the order username, password, repeat, branch, name, id
				// number, phone, gets its own toast. Format checks run only once all seven are
				// filled.
				Toast toast = Toast.makeText(this, "请填写用户名!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(password.equals("")){
				Toast toast = Toast.makeText(this, "请填写密码!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(again_password.equals("")){
				Toast toast = Toast.makeText(this, "请再次输入密码!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(dzb.equals("")){
				Toast toast = Toast.makeText(this, "请输入党支部!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(realname.equals("")){
				Toast toast = Toast.makeText(this, "请输入姓名!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(idnumber.equals("")){
				Toast toast = Toast.makeText(this, "请输入身份证号!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(phone.equals("")){
				Toast toast = Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(StringUtils.getTszfResult(username)){
				Toast toast = Toast.makeText(this, "用户名不能包含特殊字符！", Toast.LENGTH_SHORT);
				toast.show();
				// Clearing the username makes the user retype it before the next attempt.
				et_username.setText("");
			}else if(StringUtils.isChinese(username)){
				Toast toast = Toast.makeText(this, "用户名不能包含中文！", Toast.LENGTH_SHORT);
				toast.show();
				et_username.setText("");
			}else if(username.length() >= 3 && username.length() <= 10){
				if(StringUtils.getTszfResult(password)){
					Toast toast = Toast.makeText(this, "密码不能包含特殊字符！", Toast.LENGTH_SHORT);
					toast.show();
					et_password.setText("");
					et_again_password.setText("");
				}else if(StringUtils.isChinese(password)){
					Toast toast = Toast.makeText(this, "密码不能包含中文！", Toast.LENGTH_SHORT);
					toast.show();
					et_password.setText("");
					et_again_password.setText("");
				}else if(password.length() >= 6 && password.length() <= 10){
					// Password and repeat must match exactly. On a mismatch both fields are
					// cleared, so they are typed again together.
					if(!password.equals(again_password)){
						Toast toast = Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_SHORT);
						toast.show();
						et_password.setText("");
						et_again_password.setText("");
					}else if(!StringUtils.isAllChinese(dzb)){
						Toast toast = Toast.makeText(this, "请输入中文党支部!", Toast.LENGTH_SHORT);
						toast.show();
					}else if(!StringUtils.isAllChinese(realname)){
						Toast toast = Toast.makeText(this, "请输入中文姓名!", Toast.LENGTH_SHORT);
						toast.show();
					}else if(idnumber.length() != 18 || !StringUtils.isCard(idnumber)){
						Toast toast = Toast.makeText(this, "请输入正确的身份证号码!", Toast.LENGTH_SHORT);
						toast.show();
					}else if(phone.length() != 11 || !StringUtils.isPhone(phone)){
						Toast toast = Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT);
						toast.show();
					}else{
						// This is the only branch that sends a request; every other branch ends
						// with a toast.
						goRegister(username, password, realname, idnumber, phone, companyId, idtype, dzb);
					}
				}else {
					Toast toast = Toast.makeText(this, "密码的长度为6-10位！", Toast.LENGTH_SHORT);
					toast.show();
					et_password.setText("");
					et_again_password.setText("");
				}
			}else {
				Toast toast = Toast.makeText(this, "用户名的长度为3-10位！", Toast.LENGTH_SHORT);
				toast.show();
				et_username.setText("");
			}
			
		}
	}
}

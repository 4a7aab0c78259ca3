/*
 * Shows the logged-in user's profile for editing and sends the edited values to the server. Each
 * request runs on its own background thread, stores its response in the shared json field, and
 * then posts a message code to handler, which handles the result on the main thread. On start the
 * company list is loaded first, and only then does handler request the user info, so the company
 * spinner already has its adapter when the user's company is selected. Submitting checks the
 * fields in order before sending the change; if the password changed, the stored login is cleared
 * and the login screen opens.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.bean.SpinnerDect;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.StringUtils;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener{
	private UserHtttpService mHttpService;
	/**
	 * Filled by handler from the company response and used as the data behind adapterCompany.
	 */
	private List<SpinnerDect> companyIds = new ArrayList<SpinnerDect>();
	/**
	 * Holds five fixed entries whose ids 0 to 4 match their spinner positions.
	 */
	private List<SpinnerDect> idtypes = new ArrayList<SpinnerDect>();
	private Spinner spinner_companyId,spinner_idtype;
	private ArrayAdapter<SpinnerDect> adapterCompany,adapterSpinner;
	private LinearLayout layout_again_password;
	/**
	 * Each background request overwrites this field before posting its message, so handler reads
	 * the response of whichever request finished last.
	 */
	private JSONObject json;
	private ImageView back, home;
	private EditText et_username;
	private EditText et_password;
	private EditText et_again_password;
	private EditText et_realname;
	private EditText et_idnumber;
	private EditText et_phone;
	private EditText et_dzb;
	private String username,user_id;
	private String password;
	/**
	 * Stays empty until the user info arrives; it is then compared with the entered password to
	 * decide whether the password is being changed.
	 */
	private String old_password = "";
	private String again_password;
	private String realname;
	private String idnumber;
	private String phone;
	private String dzb;
	private int companyId;
	private int idtype;
	private Button btn_change;
	private CustomDialog loadingDialog;
	/**
	 * Message codes that handler switches on; WHAT_EXCE is sent by any request that throws.
	 */
	private static final int WHAT_EXCE = -1;
	private static final int WHAT_COMPANY = 0;
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_USER_INFO = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		init();
	}
	
	private void init(){
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The stored user id is passed to both the info request and the change request.
		user_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_id");
		((TextView) this.findViewById(R.id.title)).setText("个人信息");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		et_username=(EditText)findViewById(R.id.et_username);
		et_password=(EditText)findViewById(R.id.et_password);
		et_again_password=(EditText)findViewById(R.id.et_again_password);
		et_realname=(EditText)findViewById(R.id.et_realname);
		et_idnumber=(EditText)findViewById(R.id.et_idnumber);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_dzb=(EditText)findViewById(R.id.et_dzb);
		btn_change = (Button) this.findViewById(R.id.btn_res_change);
		layout_again_password=(LinearLayout)findViewById(R.id.layout_again_password);
		idtypes.add(new SpinnerDect(0, "党员"));
		idtypes.add(new SpinnerDect(1, "预备党员"));
		idtypes.add(new SpinnerDect(2, "入党积极分子"));
		idtypes.add(new SpinnerDect(3, "群众"));
		idtypes.add(new SpinnerDect(4, "非中共党员"));
		spinner_idtype = (Spinner) findViewById(R.id.spinner_idtype);
		adapterSpinner = new ArrayAdapter<SpinnerDect>(this,android.R.layout.simple_spinner_item, idtypes);
		adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_idtype.setAdapter(adapterSpinner);
		spinner_companyId = (Spinner) findViewById(R.id.spinner_companyId);
		// Starts the loading chain; the user info request is made later by handler once the
		// company response has been handled.
		getCompanyIds();
	
		// Only the password field gets this listener, so onFocusChange only has to handle
		// et_password.
		et_password.setOnFocusChangeListener(this);
	
		btn_change.setOnClickListener(this);

	}
	/**
	 * 用于初始化获取单位
	 */
	private void getCompanyIds(){
		// This dialog stays open through both the company request and the user info request, and
		// is closed in WHAT_USER_INFO or WHAT_EXCE.
		loadingDialog.show();
		mHttpService = new UserHtttpService(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
							try {
								json = mHttpService.getCompanyIds();
								// The message is sent only after json has been assigned, so
								// handler sees this response.
								handler.sendEmptyMessage(WHAT_COMPANY);
							} catch (Exception e) {
								handler.sendEmptyMessage(WHAT_EXCE);
							}
					}
				}).start();

	}
	/**
	 * 获取用户资料
	 */
	private void getUserInfo(final String user_id){
		// No dialog is shown here because this is only called from handler while the dialog opened
		// in getCompanyIds is still showing.
		mHttpService = new UserHtttpService(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					json = mHttpService.getUserInfo(user_id);
					handler.sendEmptyMessage(WHAT_USER_INFO);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_EXCE);
				}
			}
		}).start();
		
		
	}
	
	/**
	 * 用户资料修改
	 */
	
	private void goChange(final String user_id, final String password, final String realname,final String idnumber, final String phone, 
			final int companyId,final int idtype,final String dzb){
		loadingDialog.show();
		mHttpService = new UserHtttpService(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The result is reported as WHAT_SUCCESS even when the server rejects the
					// change; handler then checks the result field.
					json = mHttpService.goChangeUser(user_id,password, realname,idnumber,phone, companyId,idtype,dzb);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_EXCE);
				}
			}
		}).start();
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.et_password:
				// Hides the confirm-password row when the field is empty or matches the stored
				// password, for example stored "abc123" and typed "abc123"; any other value shows
				// it.
				if(et_password.length() == 0 || old_password.equals(et_password.getText().toString())){
					layout_again_password.setVisibility(View.GONE);
				}else{
					layout_again_password.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		//返回键
		if(v==back){
			finish();
		}
		//修改按钮
		if(v==btn_change){
			username = et_username.getText().toString();
			// 密码框留空表示不修改密码
			password = et_password.length() == 0 ? old_password : et_password.getText().toString();
			again_password=et_again_password.getText().toString();
			realname=et_realname.getText().toString();
			idnumber=et_idnumber.getText().toString();
			phone=et_phone.getText().toString();
			dzb=et_dzb.getText().toString();
			// No item is selected when the company list failed to load, so the submit stops here.
			if(spinner_companyId.getSelectedItem() == null){
				Toast toast = Toast.makeText(this, "获取单位失败", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			companyId = ((SpinnerDect) spinner_companyId.getSelectedItem()).getId();
			idtype = ((SpinnerDect) spinner_idtype.getSelectedItem()).getId();
			// This is only empty when the field is empty and no stored password was loaded.
			if(password.equals("")){
				Toast toast = Toast.makeText(this, "请填写密码!", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				// Confirmation is only needed for a new password; an unchanged one skips it.
				if(!old_password.equals(password)){
					if(again_password.equals("")){
						Toast toast = Toast.makeText(this, "请再次输入密码!",
								Toast.LENGTH_SHORT);
						toast.show();
						layout_again_password.setVisibility(View.VISIBLE);
						return;
					}
				}else{
					layout_again_password.setVisibility(View.GONE);
				}
				 // Required fields are checked in this order: party branch, real name, ID number,
				 // phone; only the first empty one is reported.
				 if(dzb.equals("")){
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
					      }else{
					// After any password content or length failure, both password fields are
					// cleared so that the user retypes them together.
					if(StringUtils.getTszfResult(password)){
						Toast toast = Toast.makeText(this, "密码不能包含特殊字符！",
								Toast.LENGTH_SHORT);
						toast.show();
						et_password.setText("");
						et_again_password.setText("");
						return;
					}
						if(StringUtils.isChinese(password)){
							Toast toast = Toast.makeText(this, "密码不能包含中文！",
									Toast.LENGTH_SHORT);
							toast.show();
							et_password.setText("");
							et_again_password.setText("");
							return;
						}	 
						// Allowed lengths are 6 to 10 inclusive, so 5 or 11 characters are
						// rejected.
						if(password.length() < 6||password.length()>10){
							Toast toast = Toast.makeText(this, "密码的长度为6-10位！",
						    		Toast.LENGTH_SHORT);
							toast.show();
							et_password.setText("");
							et_again_password.setText("");
							return;
						}
						
						if(!old_password.equals(password)){
							if(!(password.equals(again_password))){
								Toast toast = Toast.makeText(this, "两次输入的密码不一致!",
										Toast.LENGTH_SHORT);
								toast.show();
								et_password.setText("");
								et_again_password.setText("");
								return;
							}
						}
						
						// Only lengths are checked: 18 characters for the ID number and 11 for the
						// phone number.
						if(idnumber.length() != 18 ){
							Toast toast = Toast.makeText(this, "请输入正确的身份证号码!", Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						if(phone.length() != 11){
							Toast toast = Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						
						// The server's reply arrives in handler as WHAT_SUCCESS or WHAT_EXCE.
						goChange(user_id,password, realname,idnumber,phone, companyId,idtype,dzb);    
					      }
			}
		
		}
		
	}
	
	/**
	 * Created as a field while the activity is being built, so it is bound to the main thread's
	 * Looper and can update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//获取公司名称
			case WHAT_COMPANY:
				try {
					// Expects a data array of objects with id and companyName; a missing key goes
					// to the JSONException branch.
					JSONArray data = json.getJSONArray("data");
					int len = data.length();
						if (len > 0) {
							for (int i = 0; i < len; i++) {
								JSONObject jo = data.getJSONObject(i);
								int id = jo.getInt("id");
								String companyName = jo.getString("companyName");
								companyIds.add(new SpinnerDect(id, companyName));
							}
							adapterCompany = new ArrayAdapter<SpinnerDect>(UserInfoActivity.this,
									android.R.layout.simple_spinner_item,
									companyIds);
							adapterCompany
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_companyId.setAdapter(adapterCompany);
						} else {
							Toast toast = Toast.makeText(UserInfoActivity.this, "获取单位失败", Toast.LENGTH_SHORT);
							toast.show();
						}
						// User info is requested whether or not any companies were parsed,
						// including after a parse error.
						getUserInfo(user_id);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(UserInfoActivity.this, "获取单位失败", Toast.LENGTH_SHORT);
					toast.show();
					getUserInfo(user_id);
				}
				break;
				case WHAT_USER_INFO:
					try {
						// The dialog is dismissed first so that it closes for every result.
						loadingDialog.dismiss();
						if(json.getString("result").equals("success")){
							JSONObject data=json.getJSONObject("data");
							// Keeps the server's password for the change detection in
							// onFocusChange, onClick and WHAT_SUCCESS.
							old_password=data.getString("password");
							et_username.setText(data.getString("userName"));
							et_realname.setText(data.getString("realName"));
							et_idnumber.setText(data.getString("idnumber"));
							et_phone.setText(data.getString("phone"));
							et_dzb.setText(data.getString("party"));
							// The spinner position is companyId minus 1, so companyId 3 selects
							// the third entry in list order.
							spinner_companyId.setSelection(data.getInt("companyId")-1);
							// The id is used directly as the position, which matches the 0 to 4
							// order of idtypes.
							spinner_idtype.setSelection(data.getInt("idtype"));
						}else if(json.getString("result").equals("fail")){
							Toast toast = null;
							toast = Toast.makeText(UserInfoActivity.this,json.getString("msg"), Toast.LENGTH_SHORT);
							toast.show();
						}else{
							Toast toast = null;
							toast = Toast.makeText(UserInfoActivity.this, "接口异常！", Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
					break;
			// If the company request fails, the user info request is never made, because it is
			// only started from WHAT_COMPANY.
			case WHAT_EXCE:
				loadingDialog.dismiss();
				Toast toast = Toast.makeText(UserInfoActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
				toast.show();
				break;
			case WHAT_SUCCESS:
				try {
					loadingDialog.dismiss();
					if(json.getString("result").equals("success")){
						Toast toast1 = null;
						toast1 = Toast.makeText(UserInfoActivity.this,json.getString("msg"), Toast.LENGTH_SHORT);
						toast1.show();
						// A changed password clears the stored pass and user_id and sends the user
						// to log in again; an unchanged one keeps this screen open.
						if(!old_password.equals(password)){
							SharedPreferencesUtil.putString(getApplicationContext(),"pass","");
							SharedPreferencesUtil.putString(getApplicationContext(), "user_id", "");
							Intent i = new Intent(UserInfoActivity.this, LoginActivity.class);
							i.putExtra("backActivity", "infoActivity");
							startActivityForResult(i, 2);
							finish();
						}
					}else if(json.getString("result").equals("fail")){
						Toast toast1 = null;
						toast1 = Toast.makeText(UserInfoActivity.this,json.getString("msg"), Toast.LENGTH_SHORT);
						toast1.show();
					}else{
						Toast toast1 = null;
						toast1 = Toast.makeText(UserInfoActivity.this, "接口异常！", Toast.LENGTH_SHORT);
						toast1.show();
					}
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				break;
			}
		}
	};
}

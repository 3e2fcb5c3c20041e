/*
 * Drives a seller sign-up form: it binds the form's widgets, checks the input locally, then
 * registers the seller with the PayApp service and, on success, reports the join with the tax
 * choice to the parking service. onAttach stores the host context, and onCreateView binds views
 * before wiring listeners, because every listener reads the bound fields and that context. The
 * duplicate-ID check is asynchronous and records its outcome in idAvailable, which the join button
 * requires; editing the ID clears it again. An embedded WebView hosts an address search page whose
 * script calls back through AddressBridge to fill the address fields. Submission chains two
 * network calls, registerSeller then requestJoin, and only the second one's success code returns
 * the user to LoginActivity.
 */
package com.torlevio.payapp.join;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.api.PayAppClient;
import com.torlevio.activity.LoginActivity;
import com.torlevio.activity.PayAppActivity;
import com.torlevio.helper.PrefsStore;
import com.torlevio.pojo.PayAppJoin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayAppJoinFragment extends Fragment {

    /**
     * Inflated layout root, kept so onCreateView can return it after binding.
     */
    private View rootView;
    /**
     * Host context stored in onAttach; toasts, intents and the finish() casts all use it, so the
     * host must be a PayAppActivity or those casts throw ClassCastException.
     */
    Context context;

    private RadioButton individualRadio;
    private RadioButton corporateRadio;
    private RadioButton taxRadio;
    private RadioButton taxFreeRadio;

    private Spinner emailSpinner;
    private Spinner serviceSpinner;

    private EditText userId;
    private EditText password;
    private EditText passwordConfirm;
    private EditText storeName;
    private EditText email;
    private EditText emailDomain;
    private EditText companyName;
    private EditText companyNumber;
    private EditText address1;
    private EditText address2;
    private EditText address3;
    private Button addressButton;
    private Button idCheckButton;
    private Button joinButton;
    private Button cancelButton;
    private RelativeLayout webViewLayout;
    private WebView webView;
    private EditText business;
    private EditText sectors;
    private EditText repName;
    private EditText phoneNumber;
    private EditText homepage;
    private EditText bankName;
    private EditText accountNumber;
    private EditText accountHolder;
    private ScrollView scrollView;

    /**
     * True only after checkId's callback reported the ID as free; any edit to the ID field resets
     * it, so a changed ID must be checked again before validateUserId passes.
     */
    private boolean idAvailable = false;
    /**
     * Set by the service spinner listener to the name at the selected index; submitSeller refuses
     * to submit while it still holds this initial empty value.
     */
    private String serviceType = "";


    /**
     * Looks up every form widget in the inflated layout; must run before setupViews, which
     * dereferences these fields when attaching adapters and listeners.
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scrollview);

        individualRadio = view.findViewById(R.id.rbSeller);
        corporateRadio = view.findViewById(R.id.rbSeller2);
        taxRadio = view.findViewById(R.id.rbTax);
        taxFreeRadio = view.findViewById(R.id.rbTaxfree);

        emailSpinner = view.findViewById(R.id.spEmail);
        serviceSpinner = view.findViewById(R.id.spService);

        password = view.findViewById(R.id.etPW1);
        passwordConfirm = view.findViewById(R.id.etPW2);
        storeName = view.findViewById(R.id.etStoreName);
        email = view.findViewById(R.id.etEmail1);
        emailDomain = view.findViewById(R.id.etEmail2);
        companyName = view.findViewById(R.id.etCompanyName);
        companyNumber = view.findViewById(R.id.etCompanyNumber);

        address1 = view.findViewById(R.id.etAddress1);
        address2 = view.findViewById(R.id.etAddress2);
        address3 = view.findViewById(R.id.etAddress3);
        addressButton = view.findViewById(R.id.btnAddress);
        idCheckButton = view.findViewById(R.id.btnIdCheck);
        joinButton = view.findViewById(R.id.btnJoin);
        cancelButton = view.findViewById(R.id.btnCancel);
        webViewLayout = view.findViewById(R.id.lyoutWebView);
        webView = view.findViewById(R.id.webView);
        userId = view.findViewById(R.id.etUserId);
        business = view.findViewById(R.id.etBusiness);
        sectors = view.findViewById(R.id.etSectors);
        repName = view.findViewById(R.id.etRepName);
        phoneNumber = view.findViewById(R.id.etPhoneNumber);
        homepage = view.findViewById(R.id.etHomepage);
        bankName = view.findViewById(R.id.etBankName);
        accountNumber = view.findViewById(R.id.etAccountNumber);
        accountHolder = view.findViewById(R.id.etAccountHolder);
    }

    /**
     * Attaches adapters to both spinners and listeners to the buttons, the ID field and the
     * WebView. The join button's handler runs its checks in a fixed order and stops at the first
     * failure, each failure showing its own toast.
     */
    private void setupViews() {

        // Same string arrays that back the adapters below, so a spinner position indexes the
        // matching entry directly.
        final String emailDomains[] = getResources().getStringArray(R.array.sp_email_array);
        final String serviceNames[] = getResources().getStringArray(R.array.sp_service_array);

        ArrayAdapter<CharSequence> emailAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.sp_email_array, R.layout.spinner_item);
        emailAdapter.setDropDownViewResource(R.layout.spinner_item);
        emailSpinner.setAdapter(emailAdapter);
        emailSpinner.setSelection(0);
        emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 5 leave the domain field untouched so a typed domain stays; any
                // other position copies that array entry, e.g. choosing index 2 writes
                // emailDomains[2] into emailDomain.
                if(position != 0 && position != 5) {
                    emailDomain.setText(emailDomains[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<CharSequence> serviceAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.sp_service_array, R.layout.spinner_item);
        serviceAdapter.setDropDownViewResource(R.layout.spinner_item);
        serviceSpinner.setAdapter(serviceAdapter);
        serviceSpinner.setSelection(0);
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No empty check here; submitSeller is where an unset value is refused.
                serviceType = serviceNames[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the panel holding the WebView; AddressBridge hides it again once an
                // address arrives.
                webViewLayout.setVisibility(View.VISIBLE);
                webView.loadUrl("https://address.example/view/searchAddress.html");
            }
        });

        // JavaScript must be enabled both for the search page and for the bridge, which page
        // scripts reach under the name "Android".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AddressBridge(), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page load the page's getAddress() function is invoked, which is what
                // leads the page to call back into processDATA.
                webView.loadUrl("javascript:getAddress();");
            }

        });

        idCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the asynchronous check; the result lands in idAvailable later, so
                // pressing join before the reply arrives still fails validation.
                String id = userId.getText().toString();
                checkId(id);
            }
        });

        userId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the text, even retyping the same ID, invalidates a prior check.
                idAvailable = false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LoginActivity and finishes the hosting activity so back does not return to
                // this form.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                ((PayAppActivity) context).finish();
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 판매자 설정
                if (!individualRadio.isChecked()&&!corporateRadio.isChecked()) {
                    // Scrolls to the top so the seller type radios that need attention are
                    // visible.
                    scrollView.scrollTo(0,0);
                    Toast.makeText(context, "판매자 설정(개인, 법인)을 선택해주세요.", Toast.LENGTH_SHORT).show();
                } else if (!validateUserId()) { // 아이디 유효성 확인 (아이디 형식)
                } else if (!validatePassword()) { // 비밀번호 유효성 확인 (8자리 이상 영문, 숫자)
                } else if (!isTaxTypeChecked()) { // 과세,면세 설정
                    Toast.makeText(getActivity(), "상품 세금설정을 체크해주세요.", Toast.LENGTH_SHORT).show();
                } else if (storeName.getText().toString().equals("")) { // 판매점명 확인
                    Toast.makeText(getActivity(), "판매점명을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (email.getText().toString().equals("") && !emailDomain.getText().toString().equals("")) { // 이메일 확인
                    // This branch fires only when the local part is empty but a domain is set; an
                    // empty local part with an empty domain passes on to the next check.
                    Toast.makeText(getActivity(), "이메일을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (companyName.getText().toString().length() < 1 || companyName.getText().toString().equals("")) {
                    Toast.makeText(context, "상호명을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (companyNumber.getText().toString().length() < 10 || companyNumber.getText().toString().equals("")) {
                    // The business registration number needs at least 10 characters; only the
                    // length is checked, so any characters count.
                    Toast.makeText(context, "사업자등록번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (companyName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "상호(법인)명을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (business.getText().toString().equals("") || sectors.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "업태/업종을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (repName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "대표자 이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
                }else {
                    // Reached only when every check above passes; the service type is checked
                    // inside submitSeller.
                    submitSeller();
                }
            }
        });
    }

    /**
     * Asks the PayApp service whether the ID is free and updates idAvailable from the reply; the
     * callback runs after this method returns, so callers cannot rely on the flag right away.
     */
    private void checkId(String id) {
        PayAppClient.getPayAppService()
                .queryPayAppSeller("useridCheck", id, "YOUR_PARTNER_ID")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();
                        // Availability is read from the seventh character of the response body.
                        // '1' marks the ID as free, and any other character marks it as taken. An
                        // error status (no body) or a shorter body is shown as the server being
                        // unreachable.
                        if (result == null || result.length() < 7) {
                            Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_SHORT).show();
                            idAvailable = false;
                        } else if (result.charAt(6) == '1') {
                            Toast.makeText(context, "사용할 수 있는 아이디입니다.", Toast.LENGTH_SHORT).show();
                            idAvailable = true;
                        } else {
                            Toast.makeText(context, "중복된 아이디입니다.", Toast.LENGTH_SHORT).show();
                            idAvailable = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable error) {
                        Log.i("fail", String.valueOf(error.getMessage()));
                        Toast.makeText(context, "네트워크 환경을 확인해주세요.\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        idAvailable = false;
                    }
                });
    }

    /**
     * Object exposed to the WebView's page script; its annotated method is the only entry point
     * the page can call.
     */
    class AddressBridge {
        /**
         * Called by the page script on a WebView background thread, not the main thread, which is
         * why the widget updates below are posted with runOnUiThread.
         */
        @JavascriptInterface
        public void processDATA(String data) {
            ((PayAppActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The zip code before the first comma fills address1 and the rest address2.
                    // address3 is left for the user to type. Then the search panel is hidden.
                    final String parts[] = data.split(",", 2);
                    address1.setText(parts[0]);
                    address2.setText(parts[1]);
                    webViewLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Passes only when the duplicate check succeeded and the ID is at least 4 characters, starts
     * with an ASCII letter and contains only ASCII letters and digits. Example: "ab12" passes,
     * "1abc" fails on its first character, "ab_1" fails in the loop at '_'. Each failure shows a
     * toast and returns false.
     */
    private boolean validateUserId() {
        if (idAvailable) {
            String userId = PayAppJoinFragment.this.userId.getText().toString();
            // The bounds are exclusive: between '@' and '[' is A to Z, between '`' and '{' is a to
            // z.
            if (userId.length() > 3 && (('@' < userId.charAt(0) && userId.charAt(0) < '[') || ('`' < userId.charAt(0) && userId.charAt(0) < '{'))) {
                for (int i = 0; i < userId.length(); i++) {
                    // Between '/' and ':' is 0 to 9; the empty branch accepts the character and
                    // moves on.
                    if (('/' < userId.charAt(i) && userId.charAt(i) < ':') || ('@' < userId.charAt(i) && userId.charAt(i) < '[') || ('`' < userId.charAt(i) && userId.charAt(i) < '{')) {
                    } else {
                        Toast.makeText(context, "아이디는 4자리 이상의 영문자, 숫자만 이용이 가능하며, 첫글자는 영문만 가능합니다.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            } else {
                Toast.makeText(context, "아이디는 4자리 이상의 영문자, 숫자만 이용이 가능하며, 첫글자는 영문만 가능합니다.", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(context, "아이디 중복확인 버튼을 눌러주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Requires both fields to match, then a length of at least 8 with at least one digit and at
     * least one non-digit character. Any non-digit, symbols included, counts as the letter part.
     * Every failure clears both fields so the user retypes them.
     */
    private boolean validatePassword() {
        String password = this.password.getText().toString();
        if (!password.equals(passwordConfirm.getText().toString())) {
            Toast.makeText(context, "비밀번호가 서로 다릅니다. 다시 입력해주세요.", Toast.LENGTH_SHORT).show();
            this.password.setText("");
            passwordConfirm.setText("");
            return false;
        }
        // length > 7 is the 8-character minimum; shorter passwords skip the scan and fall through
        // to the failure toast.
        if (password.length() > 7) {
            boolean isDigitPresent = false;
            boolean isAlphabetPresent = false;
            for (int i = 0; i < password.length(); i++) {
                // Checked before classifying the current character, so the early return comes one
                // iteration after both kinds are seen; the check after the loop covers a last
                // character that completes the pair, e.g. "aaaaaaa1".
                if (isDigitPresent && isAlphabetPresent) {
                    return true;
                } else if ('/' < password.charAt(i) && password.charAt(i) < ':') {
                    isDigitPresent = true;
                } else {
                    // Any character that is not 0 to 9 lands here.
                    isAlphabetPresent = true;
                }
            }
            if (isDigitPresent && isAlphabetPresent) {
                return true;
            }
        }
        Toast.makeText(context, "비밀번호를 8자리 숫자, 영문자 혼합으로 입력해주세요.", Toast.LENGTH_SHORT).show();
        this.password.setText("");
        passwordConfirm.setText("");
        return false;
    }

    /**
     * True if either tax radio is checked; neither checked blocks the join.
     */
    private boolean isTaxTypeChecked() {
        return taxRadio.isChecked() || taxFreeRadio.isChecked();
    }

    private void submitSeller() {
        if ("".equals(serviceType)) {
            Toast.makeText(context, "서비스 구분을 선택해주세요.", Toast.LENGTH_SHORT).show();
        } else {
            // Positional arguments map one to one onto registerSeller's parameters: address1 goes
            // to zipCode, address2 to addr1, address3 to addr2, serviceType to bizKind, the
            // literals "" and "2" to userName and userType, "4" to joinType, repName to ceoNm,
            // "seller" to sellerType and "" to feedbackUrl.
            registerSeller(
                    "sellerRegist", userId.getText().toString(), password.getText().toString(), storeName.getText().toString(),
                    phoneNumber.getText().toString(), companyNumber.getText().toString(), companyName.getText().toString(), business.getText().toString(),
                    sectors.getText().toString(), emailDomain.getText().toString().equals("") ? email.getText().toString() : email.getText().toString() + "@" + emailDomain.getText().toString(), address1.getText().toString(), address2.getText().toString(),
                    address3.getText().toString(), homepage.getText().toString(), bankName.getText().toString(), accountNumber.getText().toString(),
                    accountHolder.getText().toString(), serviceType, "", "2",
                    "YOUR_PARTNER_ID", "4", repName.getText().toString(), "seller", "", individualRadio.isChecked() ? "2" : "1"
            );
        }
    }

    /**
     * Arguments go to registerPayAppSeller in this exact order. Reordering these parameters
     * silently sends values under the wrong fields.
     */
    private void registerSeller(String cmd, final String userId, String userPwd, String sellerName, String phone, String compRegNo, String compName, String bizType1, String bizType2, String email, String zipCode, String addr1, String addr2, String homepage, String compBank, String compBankNum, String compBankName, String bizKind, String userName, String userType, String resellerId, String joinType, String ceoNm, String sellerType, String feedbackUrl, String corpType) {

        //PayApp 판매자 등록
        PayAppClient.getPayAppService()
                .registerPayAppSeller(cmd, userId, userPwd, sellerName, phone, compRegNo, compName, bizType1, bizType2, email, zipCode, addr1, addr2, homepage, compBank, compBankNum, compBankName, bizKind, userName, userType, resellerId, joinType, ceoNm, sellerType, feedbackUrl, corpType)
                .enqueue(new Callback<String>() {
                    // Success here only registers the seller; the join is completed by
                    // requestJoin, which receives the same userId.
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();
                        // The body is read as "key=value&key=value". For "a=1&b=x", codePair[1] is
                        // "1" and the join continues. Any other value shows the second pair's
                        // value, URL-decoded as UTF-8. An error status (no body) shows the server
                        // as unreachable.
                        if (result == null) {
                            Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String[] pairs = result.split("&");
                        String[] codePair = pairs[0].split("=");
                        String[] messagePair = pairs[1].split("=");
                        String value = "";
                        if (codePair[1].equals("1")) {
                            // The tax flag is 1 when the tax radio is checked and 0 otherwise,
                            // which includes the tax-free choice.
                            int taxType = taxRadio.isChecked() ? 1 : 0;
                            requestJoin(userId, taxType);
                        } else {
                            try {
                                value = URLDecoder.decode(messagePair[1], "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(context, "회원가입에 실패하였습니다.\n" + value, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable error) {
                        Log.i("fail", String.valueOf(error.getMessage()));
                        Toast.makeText(context, "네트워크 환경을 확인해주세요.\n" + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    // 등록된 판매자를 과세 여부와 함께 서버에 가입 처리
    private void requestJoin(final String userId, int hasTax) {
        // Reports the registered seller to the parking service along with the logged-in index from
        // PrefsStore and the tax flag as a string, "1" or "0".
        ParkingClient.getParkingService()
                .joinPayApp(userId, PrefsStore.getLoginIdx(context), String.valueOf(hasTax))
                .enqueue(new Callback<PayAppJoin>() {
                    @Override
                    public void onResponse(Call<PayAppJoin> call, Response<PayAppJoin> response) {
                        // A missing body, as on an error status, is mapped to "999" so it shares
                        // the unreachable-server branch.
                        String resultCode = response.body() == null ? "999" : response.body().getResultCode();
                        switch (resultCode) {
                            case "000":
                                // Only code "000" leaves the screen: it opens LoginActivity, shows
                                // the success toast and finishes the host.
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(context, "성공적으로 가입되었습니다.", Toast.LENGTH_LONG).show();
                                ((PayAppActivity) context).finish();
                                break;
                            case "001":
                                // "001" is only logged, so the user stays on the form with no
                                // toast; a code other than the three listed does nothing at all.
                                Log.d("PayAppJoin Error", "파라미터 에러");
                                break;
                            case "999":
                                Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<PayAppJoin> call, Throwable error) {
                        Log.i("fail", String.valueOf(error.getMessage()));
                        Toast.makeText(context, "네트워크 환경을 확인해주세요.\n" + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the listeners and callbacks; onAttach runs before onCreateView, so the field is
        // set by the time any listener exists.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_join_payapp_2, container, false);
        bindViews(rootView);
        setupViews();
        return rootView;
    }
}

/*
 * Lets a user enter a phone number and SMS code, then either logs a tourist in or binds the phone
 * to the current account, and routes away on success. onClick checks the input, then either starts
 * a 60-second resend countdown or sends the request and shows the progress bar. Tourist logins go
 * through an activity-scoped UserInfoViewModel and answer on userInfoBus; binds go through a
 * fragment-scoped one and answer on bindResult. initView registers these observers once, from
 * onFragmentFirstVisible, and they and PhoneLoginFailLiveData hide the progress bar again.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.mx.fenvivia.module.mine.livadata.PhoneLoginFailLiveData
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import configs.APP_MAIN
import configs.Constants
import kotlinx.android.synthetic.main.fragment_phone_login.*
import service.OnBottomNavigationSelected
import app.reminder.ActionTracker

/**
 * 手机登录页面
 */
@Route(path = "/module_mine/index/phonelogin")
class PhoneLoginFragment : BaseFragment, View.OnClickListener {
    /**
     * Filled by the router's injector from the "formTask" argument; only the value 1 sends a
     * successful login to the main screen's task tab, any other value just goes back.
     */
    @JvmField
    @Autowired
    var formTask = 0 //判断是否是完成任务过来绑定手机的


    /**
     * Holds the resend countdown so onDestroyView can cancel it before its callbacks touch views
     * that are gone.
     */
    private var timer: CountDownTimer? = null

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    constructor()

    //登录前关联游客
    private val viewModel by lazy {
        // Scoped to the host activity, so other pages share this instance and its userInfoBus,
        // which is why the observer checks for RESUMED and resets handled errors.
        ViewModelProviders.of(BaseActivity.getActivity()).get(
            UserInfoViewModel::class.java
        )
    }

    //登录后绑定手机 结果
    private val bindViewModel by lazy {
        // Scoped to this fragment, unlike viewModel, so bind results stay private to this page.
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_login, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        closeSoftInput()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()

        // Any emission, whatever its value, hides the progress bar.
        PhoneLoginFailLiveData.liveData.observe(this, Observer {
            progressbar_loading.visibility = View.GONE
        })
        // Logs the page-show action; the other three slots of the list carry the text "null".
        ActionTracker.recordAction(
            "user_action",
            mutableListOf("null", "Login_phone_show", "null", "null")
        )
    }

    private fun initView() {
        // Tourists see "手机登录" (phone login); logged-in users see "绑定手机" (bind phone), matching the
        // request onClick sends.
        text_title.text =
            if (Constants.IS_TOURIST) {
                "手机登录"
            } else {
                "绑定手机"
            }
        viewModel.userInfoBus.observe(this, Observer { userInfo ->
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return@Observer
            progressbar_loading.visibility = View.GONE
            if (userInfo.errorCode != 0) {
                if (!TextUtils.isEmpty(userInfo.errorMessage)) {
                    userInfo.errorMessage?.let {
                        // Only when this page is the current route is the error consumed: code set
                        // to -1 and message cleared, so a later emission of the same object is not
                        // handled again.
                        if (router.getCurrentLocation() == "/module_mine/index/phonelogin") {
                            if (userInfo.errorMessage?.isNotEmpty()!!) {
                                userInfo.errorCode = -1
                                userInfo.errorMessage = ""
                                Log.d("LoginError", it)
                            }

                        }

                        progressbar_loading.visibility = View.GONE
                    }
                }
            } else if (!TextUtils.isEmpty(userInfo.user_name)) {
                // For example, formTask 1 opens APP_MAIN and switches its bottom navigation to
                // "/module_task/index"; formTask 0 pops back to the previous page.
                if (formTask == 1) {
                    router.forward(APP_MAIN)
                    val service = router.service("/main/service") as OnBottomNavigationSelected
                    service.switchFragment("/module_task/index")
                } else {

                    router.back()
                }
            }

        })

        //绑定手机返回结果
        bindViewModel.bindResult.observe(this, Observer { result ->
            result?.let {
                // The toast shows once. The code is set to -1 and the message cleared, so a
                // repeated value neither toasts again nor passes the code == 0 check below; the
                // check uses the code as it came.
                val code = it.errorCode
                if (it.errorMessage != null && it.errorMessage!!.isNotEmpty()) {
                    if (router.getCurrentLocation() == "/module_mine/index/phonelogin") {
                        toast(result.errorMessage)
                        it.errorCode = -1
                        it.errorMessage = ""
                    }
                    progressbar_loading.visibility = View.GONE
                }
                if (code == 0) {
                    router.forward(APP_MAIN)
                }

            }
        })

        toolbar?.setNavigationOnClickListener {
            router.back()
        }
        button_login.setOnClickListener(this)
        button_send_code.setOnClickListener(this)


    }


    /**
     * Both buttons require exactly 11 characters in the phone field; the count is of characters,
     * so digits are not checked.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.button_send_code) {
                if (et_input_phone.text.toString().length != 11) {
                    toast(getString(R.string.phone_number_error))
                    return
                } else {
                    viewModel.sendCode(et_input_phone.text.toString())
                    // Counts down 60 s in 1 s steps; at 59,000 ms left the button reads "重发(59)".
                    timer = object : CountDownTimer(60 * 1000L, 1000) {
                        override fun onFinish() {
                            // The finished state restores the button's look for the current
                            // DYNAMIC_REVIEW_STATE, then its label and clickability.
                            if (Constants.DYNAMIC_REVIEW_STATE) {
                                button_send_code.setTextColor(resources.getColor(R.color.hw_color))
                                button_send_code.setBackgroundResource(R.drawable.bg_walk_button_volite)
                            } else {
                                button_send_code?.setTextColor(resources.getColor(R.color.colorPrimary))
                                button_send_code?.setBackgroundResource(R.drawable.bg_send_code)
                            }
                            button_send_code?.setText(R.string.send_safe_code)
                            button_send_code?.isClickable = true
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            button_send_code?.text = "重发(${(millisUntilFinished / 1000)})"
                            // Each tick keeps the button unclickable, so no second code is sent
                            // until onFinish re-enables it.
                            button_send_code?.isClickable = false
                        }
                    }
                    // Greys the button at once, before the first tick arrives.
                    button_send_code.setTextColor(resources.getColor(R.color.c_9B9B9B))
                    button_send_code.setBackgroundResource(R.drawable.bg_send_code_click)
                    timer?.start()
                }

            } else if (v.id == R.id.button_login) {
                if (et_input_phone.text.toString().length != 11) {

                    toast(getString(R.string.phone_number_error))
                    return
                } else if (et_input_safe.text.toString().length < 4) {
                    toast(getString(R.string.safe_code_error))
                    return
                }
                // The branch matches the title: tourists log in through the activity-scoped model
                // and bound users bind through the fragment-scoped one, so each result lands on a
                // different observer.
                if (Constants.IS_TOURIST) {
                    //登录
                    viewModel.phoneLogin(
                        et_input_phone.text.toString(),
                        et_input_safe.text.toString()
                    )
                } else {
                    //绑定手机号登录
                    bindViewModel.bindPhoneAsync(
                        et_input_phone.text.toString(),
                        et_input_safe.text.toString()
                    )
                }
                // Shown after either request; the matching observer or PhoneLoginFailLiveData
                // hides it.
                progressbar_loading.visibility = View.VISIBLE
            }
        }

    }
}

package com.tellano.manager;

import android.app.Activity;
import android.os.Bundle;

import com.welrano.utils.PTNotProguard;
import com.tellano.entity.User;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserLogoutHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;

/**
 * 用户相关功能管理器接口
 * 
 * 
 */
public interface UserManager extends PTNotProguard {

    /**
     * 判断用户是否是Rgame账户
     */
    public boolean isTellanoAccount();
    /**
     * Tourist matches the guest (游客) login that requestFast offers and the guest page that
     * requestSwitchUser can open.
     */
    public boolean isTourist();
    /**
     * 为用户添加一个用户注册的监听
     * 
     * @param activity	用户注册或登陆的Activity
     * @param handler	用户注册的回调
     */
    public void registerListener(Activity activity, UserRegisterHandler handler);
    
    /**
     * 当前激活的用户，如果还没有激活用户，则返回null
     */
    public User getActiveUser();

    /**
     * 注销当前激活用户
     * 
     * @param handler	用户注销的回调
     */
    public void requestLogout(UserLogoutHandler handler);
    
    /**
     * Rgame提供的登陆界面
     * 
     * @param activity	用户登陆处于的Activity
     * @param handler	用户登陆的回调
     */
    public void requestLogin(Activity activity, UserLoginHandler handler);

    /**
     * Rgame提供的游客一键登陆
     * 
     * @param activity	用户登陆处于的Activity
     * @param handler	用户登陆的回调
     */
    public void requestFast(Activity activity, UserLoginHandler handler);
    
    /**
     * Rgame提供的账号升级界面
     * 
     * @param activity	用户登陆处于的Activity
     * @param handler	用户升级的回调
     */
    public void requestUpgrade(Activity activity, UserUpgradeHandler handler);

    /**
     * 弹出Rgame提供的切换用户界面
     * 
     * @param activity	用户切换所处的Activity
     * @param handler	用户切换的回调
     * @param isLoginStage	true 进入登录页，false 进入游客登录页
     */
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean isLoginStage);

    /**
     * 是否启用自动登录
     * 
     * @param enabled	是否启用
     */
    public void enableAutoLogin(boolean enabled);
    
    /**
     * 获取实名认证入口
     * 
     * 调用该方法后出现实名认证引导界面
     * @param activity	所处的Activity
     */
    public void requestRealnameCertification(Activity activity);
    
    /**
     * 获取修改手机界面
     * 
     * 调用该方法后出现修改手机号码界面
     * @param activity	所处的Activity
     */
    public void requestChangeMobile(Activity activity);

    /**
     * 获取修改密码界面
     * 
     * 调用该方法后出现修改密码界面
     * @param activity	所处的Activity
     */
    public void requestChangePassword(Activity activity);
    
    /**
     * The Bundle carries the request's parameters. Its keys are not fixed by this interface, so
     * the caller and the implementation must agree on them.
     */
    public void requestGetGift(Activity activity,Bundle bundle);
}

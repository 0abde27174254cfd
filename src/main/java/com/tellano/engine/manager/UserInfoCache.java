package com.tellano.engine.manager;

/**
 * 本地用户信息缓存器接口
 */
public interface UserInfoCache extends Manager{
	/**
	 * 
	 *<p>Title:checkSaved</p> 
	 *<p>Description:获得用户信息是否已经保存到持久存储器</p> 
	 *@return 当用户信息已经保存到持久存储器时返回<code>true</code>,否则返回<code>false</code>
	 */
	public boolean checkSaved();
	
	/**
	 * 
	 *<p>Title:getDisplayName</p> 
	 *<p>Description:获得用户显示名称</p> 
	 *@return 用户显示名称
	 */
	public String getDisplayName();
	
	/**
	 * 
	 * <p>
	 * Title:getTouristUserId
	 * </p>
	 * <p>
	 * Description:获取游客登录的时候返回的游客的userId。
	 * </p>
	 */
	public String getTouristUserId();
	
	/**
	 * 
	 * <p>
	 * Title:getTouristLoginToken
	 * </p>
	 * <p>
	 * Description:获取游客登录的时候返回的游客的loginToken。
	 * </p>
	 */
	public String getTouristLoginToken();
	
	/**
	 * 
	 * <p>
	 * Title:saveTouristUpgade
	 * </p>
	 * <p>
	 * Description:用户升级的时候保存老账号信息
	 * </p>
	 * 
	 * @param touristUserId
	 * @param touristLoginToken
	 */
	public void saveTouristUpgade(final String touristUserId,
			final String touristLoginToken);
	
	/**
	 * 
	 *<p>Title:getLoginToken</p> 
	 *<p>Description:获得用户的登录令牌</p> 
	 *@return 用户的登录令牌
	 */
	public String getLoginToken();
	
	/**
	 * 
	 * <p>
	 * Title:getPassword
	 * </p>
	 * <p>
	 * Description:获取用户密码
	 * </p>
	 * 
	 * @return 用户密码
	 */
	public String getPassword();
	
	/**
	 * 
	 * <p>
	 * Title:getUsername
	 * </p>
	 * <p>
	 * Description:获取用户名
	 * </p>
	 * 
	 * @return 用户名
	 */
	public String getUsername();
	
	/**
	 * 
	 * <p>
	 * Title:getUserId
	 * </p>
	 * <p>
	 * Description:获得用户ID
	 * </p>
	 * 
	 * @return 用户ID
	 */
	public String getUserId();
	
	/**
	 * Returns the e-mail last given to saveEmail.
	 */
	public String getEmail();
	
	/**
	 * Persists the e-mail returned later by getEmail.
	 */
	public void saveEmail(String email);
	
	public void savePassword(String password);
	
	public void saveUsername(String username);
	
	/**
	 * Stores the user type separately from saveLoginInfo, which only takes user id, display name and
	 * token.
	 */
	public void saveUsertype(String userType);
	
	/**
	 * Returns the value last given to saveUsertype.
	 */
	public String getUsertype();
	
	/**
	 * 
	 * <p>
	 * Title:saveLoginInfo
	 * </p>
	 * <p>
	 * Description:保存用户登录信息
	 * </p>
	 * 
	 * @param userId
	 *            用户ID
	 * @param displayName
	 *            用户的显示名
	 * @param loginToken
	 *            用户的登录时生成的token值
	 */
	public void saveLoginInfo(String userId, String displayName, String loginToken);
	
	/**
	 * 
	 *<p>Title:saveLastTimeLogin</p> 
	 *<p>Description:保存最近登录时间</p> 
	 */
	public void saveLastTimeLogin(String lastTimeLogin);
	
	/**
	 * 
	 *<p>Title:getLastTimeLogin</p> 
	 *<p>Description:获取最近登录时间</p> 
	 *@return 最近登录时间
	 */
	public String getLastTimeLogin();
	
	/**
	 * 
	 * <p>
	 * Title:saveLastStage
	 * </p>
	 * <p>
	 * Description:保存阶段信息
	 * </p>
	 */
	public void saveLastStage(String value);
	
	/**
	 * 
	 * <p>
	 * Title:getLastStage
	 * </p>
	 * <p>
	 * Description:获取阶段信息
	 * </p>
	 * 
	 * @return 阶段信息
	 */
	public String getLastStage();
	/**
	 * 
	 * <p>
	 * Title:saveClickNoneLogin
	 * </p>
	 * <p>
	 * Description:保存用户选中非登录状态
	 * </p>
	 */
	public void saveClickNoneLogin(Boolean flag);
	
	/**
	 * 
	 * <p>
	 * Title:getClickNoneLogin
	 * </p>
	 * <p>
	 * Description:获取非登录状态值
	 * </p>
	 */
	public Boolean getClickNoneLogin();
	/**
	 * 
	 * <p>
	 * Title:saveMark
	 * </p>
	 * <p>
	 * Description:保存标志
	 * </p>
	 */
	public void saveMark(Boolean flag);
	
	/**
	 * 
	 * <p>
	 * Title:getMark
	 * </p>
	 * <p>
	 * Description:获取标志
	 * </p>
	 */
	public Boolean getMark();
	
	/**
	 * 
	 * <p>
	 * Title:saveIsSuportGoogle
	 * </p>
	 * <p>
	 * Description:保存是否支持google账号标志
	 * </p>
	 */
	public void saveIsSuportGoogle(Boolean flag);
	
	/**
	 * 
	 * <p>
	 * Title:getIsSuportGoogle
	 * </p>
	 * <p>
	 * Description:获取是否支持Google账号标志
	 * </p>
	 */
	public Boolean getIsSuportGoogle();
	
	//获取点击领取礼包状态
	public Boolean getClickGetGift();
	
	//存储点击领取礼包状态
	public void saveClickGetGift(Boolean flag);
	
	/**
	 * Increments the stored login count read back by getLoginFrequency. Auto login saves it before
	 * checking for the 2nd and 7th login.
	 */
	public void saveLoginFrequency();
	
	/**
	 * Compared against 2 and 7 during token auto login to decide whether the gift screen is shown.
	 */
	public int getLoginFrequency();
	
	/**
	 * 
	 *<p>Title:updateSaved</p> 
	 *<p>Description:更新数据保存标识</p> 
	 *@param flag 新的保存标识
	 */
	public void updateSaved(boolean flag);
}

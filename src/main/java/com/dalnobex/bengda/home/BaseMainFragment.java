/*
 * Abstract fragment base that adds an isInit flag and an empty, overridable init hook.
 */
package com.dalnobex.bengda.home;

import com.dalnobex.bengda.BaseFragment;

public abstract class BaseMainFragment extends BaseFragment{
	
	boolean isInit = false;
	
	public void init(){
		
	}

}

package com.alderel.umplus.dao;

/**
 * 账户表；证书列表界面只声明它，未调用任何方法
 */
public class AccountDao {

}

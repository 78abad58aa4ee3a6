package com.welnodor.logincenter.model;

public interface UserType {
    String ABO="up_abo";//普通会员
    String FOA="up_foa";//注册业务代表
    String PFOA="up_pfoa";//注册待确认业务代表
    String ALL="all";//业务代表路径参数
}

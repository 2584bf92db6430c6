package com.melnolin.library.weibo.tqq.service;

/*package*/ class TweiboAPIService$1 {}

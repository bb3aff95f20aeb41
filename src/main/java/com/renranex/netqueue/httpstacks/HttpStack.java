package com.renranex.netqueue.httpstacks;

import com.renranex.netqueue.base.Request;
import com.renranex.netqueue.base.Response;

/**
 * Http请求描述抽象接口
 */
public interface HttpStack {
    /**
     * 执行http请求
     * @param request 请求对象
     * @return Response 返回请求的处理结果
     */
    Response performRequest(Request<?> request);
}

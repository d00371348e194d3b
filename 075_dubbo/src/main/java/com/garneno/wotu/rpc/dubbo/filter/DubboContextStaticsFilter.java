package com.garneno.wotu.rpc.dubbo.filter;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.garneno.wotu.rpc.dubbo.config.IdentityVerification;
import com.garneno.wotu.rpc.dubbo.listener.StaticsFilter;

/**
 * Dubbo activates this filter automatically, only on the provider side.
 */
@Activate(group = {"provider"})
public class DubboContextStaticsFilter extends StaticsFilter {

	private IdentityVerification identityVerification;

	// Dubbo's extension loader injects through setters only, from the Spring bean of this name.
	public void setIdentityVerification(IdentityVerification identityVerification) {
		this.identityVerification = identityVerification;
	}

	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {

		// Attachment set by the caller; null when absent, which prints as "param:null".
		String param = RpcContext.getContext().getAttachment("param");
		System.out.println("param:" + param);

		String token = identityVerification.currentToken();
		// the token itself is never written out, only whether one is present
		System.out.println("token:" + (token == null ? null : "****"));

		// The call always proceeds unchanged; nothing above can reject it.
		return invoker.invoke(invocation);
	}

}

/*
 * Adds page-by-page fetching to ProxyCall for PageListResponse results. Each converted response
 * records the server's current page and context string. next() then requests that page plus one,
 * while seek() jumps to a chosen page and context. These values reach the body through the
 * appendParams hook, before any encoding that ProxyCall applies. The callback given to enqueue is
 * kept so nextEnqueue can reuse it.
 */
package com.lib.http;

import androidx.annotation.NonNull;

import com.lib.http.bean.PageBean;
import com.lib.http.bean.PageListBean;
import com.lib.http.bean.PageListResponse;
import com.lib.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public class PageCall<T> extends ProxyCall<PageListResponse<T>> implements IPageCall<PageListResponse<T>> {
		private String				contextData;
		private int					nowPage;
		private int					pendingPageNum;
		private Callback<PageListResponse<T>>	callback;

		@Override
		protected void appendParams(Map<String,String> params){
				super.appendParams(params);
				// pendingPageNum starts at 0, so the first request carries no page fields. After a
				// response with nowPage 2, next() sends page=3 with the stored contextData.
				if(pendingPageNum>0){
						params.put("page",pendingPageNum+"");
						params.put("contextData",contextData);
				}
		}

		/**
		 * 覆盖方法获得服务端返回的data json bean，来保存分页相关信息
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected PageListResponse<T> convertBody(ResponseBody body) throws ConvertException{
				// For enqueued calls this runs on the io scheduler, so nowPage and contextData are
				// updated there before the callback fires on the main thread.
				PageListResponse<T> pageListResponse=super.convertBody(body);
				PageListBean<T>     data=pageListResponse.getData();
				if(data!=null){
						PageBean pageBean=data.getPage();
						if(pageBean!=null){
								nowPage=pageBean.getNowPage();
								contextData=pageBean.getContextData();
						}
				}
				return pageListResponse;
		}

		/**
		 * 准备获取下一页
		 **/
		private void preparePage(){
				pendingPageNum=nowPage+1;
		}

		@Override
		public PageListResponse<T> next() throws IOException, ConvertException{
				preparePage();
				return super.execute();
		}

		private void setContextData(String contextData){
				this.contextData=contextData;
		}

		private void setPage(int page){
				pendingPageNum=page;
		}

		@Override
		public PageListResponse<T> seek(int page,String contextData) throws IOException, ConvertException{
				setPage(page);
				setContextData(contextData);
				return execute();
		}

		@Override
		public int currentPage(){
				// Before any page info arrives, nowPage is 0 and is reported as 1.
				return Math.max(nowPage,1);
		}

		@Override
		public int pendingPage(){
				return Math.max(pendingPageNum,1);
		}

		/**
		 * @param callback an callback to use at next request time
		 *                 it will replace previous callback
		 *                 you can use nextEnqueue() to auto request next page with same callback
		 **/
		@Override
		public void enqueue(@NonNull Callback<PageListResponse<T>> callback){
				this.callback=callback;
				super.enqueue(callback);
		}

		/**
		 * auto request next page, based on previous callback
		 */
		@Override
		public void nextEnqueue(){
				if(callback!=null){
						next(callback);
				}
		}

		@Override
		public void next(Callback<PageListResponse<T>> callback){
				preparePage();
				// Goes straight to ProxyCall.enqueue, so the stored callback is left unchanged.
				super.enqueue(callback);
		}

		@Override
		public void seek(int page,String contextData,Callback<PageListResponse<T>> callback){
				setPage(page);
				setContextData(contextData);
				// Goes through this class's enqueue, so the given callback becomes the one
				// nextEnqueue reuses.
				enqueue(callback);
		}
}

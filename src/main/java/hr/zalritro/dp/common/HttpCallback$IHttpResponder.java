package hr.zalritro.dp.common;

import org.apache.http.HttpResponse;

public interface HttpCallback$IHttpResponder
{
	void		onState (HttpCallback sender, short state);
	void		onResponse (HttpCallback sender, HttpResponse response);
}

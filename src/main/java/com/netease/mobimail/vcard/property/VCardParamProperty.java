/*
 * JSON base for vCard properties. toJson writes the params list as a JSON string along with the
 * group, and parseJson reads both back. Each subclass adds its own fields through writeFields and
 * readFields, which run after the shared ones.
 */
package com.netease.mobimail.vcard.property;

import android.text.TextUtils;

import com.netease.mobimail.db.entity.JsonModel;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VCardParamProperty extends JsonModel
{
    
    public VCardParamProperty()
    {
        
        
    }
    
    public String getGroup()
    {
        return group;
    }
    
    public void setGroup(String group)
    {
        this.group = group;
    }
    
    private String group;

    /**
     * 创建静默Json对象
     */
    @Override
    public JSONObject toJson(JSONObject j) 
    {
    	try
    	{
	        try
	        {
	            // The caller's object is filled in place and returned.
	            JSONObject obj = j;
	            obj.put("params", JsonUtils.toJsonString(params));
	            obj.put("group",  group);
	            writeFields(obj);
	            
	            return obj;
	        }
	        catch (JSONException e)
	        {
	            // A JSONException is wrapped, and the outer catch rethrows any Throwable through
	            // sneakyThrow, so toJson needs no throws clause.
	            throw wrapException(e);
	        }
	    }
    	catch(Throwable e)
    	{
    		throw sneakyThrow(e);
    	}
    }

    /**
     * 从静默Json对象中初始化
     */
    @Override
    public void parseJson(JSONObject j) throws MailException
    {
        if (j != null)
        {
            try
            {
                String s= j.optString("params");

                // params is replaced only when the stored string is non-empty; group becomes ""
                // when its key is absent.
                if (!TextUtils.isEmpty(s))
                {
                    List<String> list = JsonUtils.fromJsonString(String.class,
                            s);

                    setParams(list);
                }
                
                setGroup(j.optString("group"));
                
                readFields(j);
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
        }
    }

    protected abstract void writeFields(JSONObject j) throws JSONException;

    protected abstract void readFields(JSONObject j) throws JSONException;

    public List getParams()
    {
        return params;
    }

    public void setParams(List params)
    {
    	// A null list is ignored and the current one is kept; otherwise the given list is stored
    	// as is, so addType adds to that same list.
    	if(params!=null)
    	{
    		this.params = params;
    	}
    }

    protected List params = new ArrayList();
    
	/**
	 * The unchecked cast to E is erased, so t is rethrown unchanged even when it is checked; the
	 * RuntimeException return type only lets callers write throw.
	 */
	private static <E extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws E {
		throw (E) t;
	}


}

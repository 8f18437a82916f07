/*
 * Holds the seven parts of a vCard address and moves them between three forms: a positional list,
 * named getters and setters, and named JSON keys. Positions 0 to 6 are post office box, extended
 * address, street, locality, region, postal code and country. getValueList and setValueAt use that
 * order, and getData and setData go through them. JSON goes through writeFields and readFields,
 * which the VCardParamProperty base calls.
 */
package com.netease.mobimail.vcard.property;

import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.JsonValueType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressProperty extends TypedProperty
{

    public AddressProperty()
    {

    }

    @Override
    public Object getData()
    {
        return getValueList();
    }

    public String getPostOfficeBox()
    {
        // Every getter maps null to "" through nullToEmpty, so getValueList never holds null, even
        // for unset fields.
        return nullToEmpty(postOfficeBox);
    }

    public void setPostOfficeBox(String postOfficeBox)
    {
        this.postOfficeBox = postOfficeBox;
    }

    private String postOfficeBox;

    public String getExtendedAddr()
    {
        return nullToEmpty(extendedAddr);
    }

    public void setExtendedAddr(String extendedAddr)
    {
        this.extendedAddr = extendedAddr;
    }

    private String extendedAddr;

    public String getStreet()
    {
        return nullToEmpty(street);
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    private String street;

    public String getLocality()
    {
        return nullToEmpty(locality);
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    private String locality;

    public String getRegion()
    {
        return nullToEmpty(region);
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    private String region;

    public String getPostalCode()
    {
        return nullToEmpty(postalCode);
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    private String postalCode;

    public String getCountry()
    {
        return nullToEmpty(country);
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    private String country;

    @Override
    protected void writeFields(JSONObject j) throws JSONException
    {
        // Fields are written by name, so their order here need not match the list order; with
        // org.json a null value removes the key, so unset fields are left out.
        j.put("country", country);
        j.put("region", region);
        j.put("locality", locality);
        j.put("street", street);
        j.put("postOfficeBox", postOfficeBox);
        j.put("postalCode", postalCode);
        j.put("extendedAddr", extendedAddr);
    }

    @Override
    protected void readFields(JSONObject j)
    {
        // Keys match writeFields one for one; renaming a key on only one side loses that field on
        // a round trip.
        setCountry((String) JsonUtils.getJsonValue(j, "country", JsonValueType.STRING));
        setRegion((String) JsonUtils.getJsonValue(j, "region", JsonValueType.STRING));
        setLocality((String) JsonUtils.getJsonValue(j, "locality", JsonValueType.STRING));
        setStreet((String) JsonUtils.getJsonValue(j, "street", JsonValueType.STRING));
        setPostOfficeBox((String) JsonUtils.getJsonValue(j, "postOfficeBox", JsonValueType.STRING));

        setPostalCode((String) JsonUtils.getJsonValue(j, "postalCode", JsonValueType.STRING));
        setExtendedAddr((String) JsonUtils.getJsonValue(j, "extendedAddr", JsonValueType.STRING));
    }

    public void setValues(List value)
    {
        int n = value.size();
        // Elements are applied by index. A list shorter than seven leaves the later fields as they
        // were, entries past index 6 fall through the switch unused, and a non-String element
        // throws ClassCastException.
        for (int i = 0; i < n; ++i)
        {
            String v = (String) value.get(i);
            setValueAt(i, v);
        }
    }

    public void setValueAt(int column, String value)
    {
        // Example: column 2 sets street and column 6 sets country; any column outside 0–6 is
        // ignored.
        switch (column)
        {
        case 0:
            setPostOfficeBox(value);
            break;

        case 1:
            setExtendedAddr(value);
            break;

        case 2:
            setStreet(value);
            break;

        case 3:
            setLocality(value);
            break;

        case 4:
            setRegion(value);
            break;

        case 5:
            setPostalCode(value);
            break;
        case 6:
            setCountry(value);
            break;
        }
    }

    public List getValueList()
    {
        List list = new ArrayList();
        list.add(getPostOfficeBox());
        list.add(getExtendedAddr());
        list.add(getStreet());
        list.add(getLocality());
        list.add(getRegion());
        list.add(getPostalCode());
        list.add(getCountry());

        return list;
    }

    @Override
    public void setData(Object data)
    {
        // data must be a List; anything else throws ClassCastException before any field changes.
        List list = (List) data;
        setValues(list);
    }

}

/*
 * Static helpers for the new-order flow: building a formatted customer code from a numeric id,
 * zero-padding numbers, parsing date strings and comparing string lists. generateCustomerCode pads
 * the tripled id, shuffles its first eight digits, groups them with dashes and adds a seller
 * prefix and a category digit.
 */
package com.cytemex.neworder.utils;

import com.cytemex.neworder.NewOrderConstant;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class NewOrderUtils {

	public static String formatTo8Digit(long num) {
		return formatToDigit(num,8);
	}
	
	/**
	 * Pads with leading zeros to at least nbDigit characters and never truncates, so 36 with 8
	 * gives "00000036".
	 */
	public static String formatToDigit(long num,int nbDigit) {
		return String.format("%0"+nbDigit+"d", num);
	}
	
	/**
	 * Genere le code client selon l'id client , le code vendeur et la categorie
	 * du client
	 */
	public static String generateCustomerCode(long id ,String codeSeller,String customerCategory) {
		String resTmp;
		
		// For example, id 12 becomes 36, which is padded to "00000036" and reordered to
		// "03060000".
		id=id*3;
		
		resTmp = formatTo8Digit(id);

        // splitting
        List<String> list = Arrays.stream(resTmp.split("\\B")).collect(Collectors.toList());
        
        // regeneration specific
        String customerCode =   list.get(0) + list.get(6)+ list.get(2)+ list.get(7)+ list.get(1)+ list.get(3)+ list.get(5)+ list.get(4);

       //concatenation 
        if(resTmp.length()>8) {
        	
        	// Only the first eight digits are reordered, so digits beyond the eighth are appended
        	// in their original order.
        	customerCode+=resTmp.substring(8);
        }

        //split un 
        String firstPart="";
        
        resTmp = customerCode;
        if (resTmp.length() >= 2)
        {
            firstPart = resTmp.substring(0, 2);
            resTmp= resTmp.substring(2);
        }
        
        customerCode =firstPart;
        
        // After the first two characters, the rest is cut into groups of three, so "03060000"
        // becomes "03-060-000".
        for (int i = 0; i < resTmp.length(); i += 3)
        {
        	customerCode += '-'+resTmp.substring(i, Math.min(i + 3, resTmp.length()));
        }

        
        //entete

        if("ENDESA".equals(codeSeller)) {
        	resTmp = NewOrderConstant.PREFIX_NUM_CUSTOMER_ENDESA;
        }else {
        	resTmp = NewOrderConstant.PREFIX_NUM_CUSTOMER_OBROTO;
        }
        
       
        if("B2C".equalsIgnoreCase(customerCategory)) {
        	resTmp += "1";
        }else {
        	resTmp +="2";
        }
        
        // A B2C customer of a non-ENDESA seller gets the OBROTO prefix, then "1", then
        // "03-060-000".
        customerCode=resTmp+customerCode;

        return customerCode;	
	}

public static Date getEndDatePeriode() {
     String date = "9999-12-31 23:59:59";
     return convertStringToDate(date,"yyyy-MM-dd hh:mm:ss");
}

public static Date convertStringToDate(String date ,String format){
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat(format);
		// On text that does not match the pattern, parse with a ParsePosition returns null instead
		// of throwing.
		return simpleDateFormat.parse(date , new ParsePosition(0));
	}

public static Boolean jointTwoLists(List<String> list1, List<String> list2)
{	
	return CollectionUtils.containsAny(list1, list2);
}
public static List disjointTwoLists(List<String> list1, List<String> list2)
{	
	// Returns the elements of list1 absent from list2, or null rather than an empty list when
	// nothing remains.
	Collection diff =   CollectionUtils.subtract(list1, list2);
	if(!CollectionUtils.isEmpty(diff)) {
		return (List) diff;
	}else {
		return null;
	}
	
}

	
}

/*
 * Reports conversions to the AdWords conversion SDK. trackEvents passes each "id|label" string to
 * trackEvent, which reports the pair once and stores a game-state flag through SSActivity.dcm so
 * that later calls skip it. trackRevenue reports an amount under the conversion id and label read
 * from SSActivity string resources. onActivityResume registers the launch intent's referrer and
 * enables automated usage reporting. trackEvent reads SSActivity.dcm without a null check, so dcm
 * must be set before trackEvents runs.
 */
package managers;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import common.F;

import engine.CustomExceptionHandler;
import engine.SSActivity;

public class AdWordsConversionManager
{	
	public static void trackEvents(String[] eventIdsAndLabels)
	{
		for(String eventIdAndLabel : eventIdsAndLabels)
			trackEvent(eventIdAndLabel);
	}
	
	public static void trackRevenue(String euros)
	{
		// Revenue is reported only once both game and dcm are set; before that the call does
		// nothing.
		if((SSActivity.game!=null)&&(SSActivity.dcm!=null))
		{
            String conversionId=SSActivity.string("ADWORDS_CONVERSION_ID");
            String conversionLabel=SSActivity.string("ADWORDS_LABEL");
            
            if((euros!=null)&&!euros.equals("")&&(conversionId!=null)&&!conversionId.equals("")&&(conversionLabel!=null)&&!conversionLabel.equals(""))
    		{
            	try
				{
	    			// A comma is treated as the decimal separator and only the last dot-separated
	    			// part is padded: "12,5" becomes "12.5", splits into "12" and "5", and "5"
	    			// becomes "500000"; "12" has no separator and is reported unchanged.
	    			euros=euros.replace(",",".");
    				String[] array=euros.split("\\.");
    				if(array.length>1)
    				{
    					// pad the decimal part to six digits
    					String decimals=array[array.length-1];
    					while(decimals.length()<6) decimals+="0";
    					array[array.length-1]=decimals;
    					euros=F.toString(array, ".");
    				}
            		AdWordsConversionReporter.reportWithConversionId(SSActivity.instance, conversionId, conversionLabel, euros, true);
				}
            	catch(Exception e)
				{
            		// Any failure while parsing or reporting is caught here and only its stack
            		// trace is sent, so trackRevenue does not throw from inside the try.
            		CustomExceptionHandler.sendToServer(e.getStackTrace());
				}
    		}    		
		}		
	}    
    
	private static void trackEvent(String eventIdAndLabel)
	{
		if((eventIdAndLabel!=null)&&!eventIdAndLabel.trim().equals(""))
		{
			// The split is on a literal "|" and only the first two parts are used; "a|" yields a
			// single part because split drops trailing empty strings, so it takes the invalid
			// branch.
			String[] parts=eventIdAndLabel.split("\\|");
			
			if((parts!=null)&&(parts.length>=2))
			{
				String eventId=parts[0];
				String eventLabel=parts[1];
				
				// The flag key uses the whole input string, so "id|label" and "id|label|x" are
				// tracked separately even though they report the same pair.
				String dbProperty="adwordsConverstionEventTracked_"+eventIdAndLabel;
				if(F.toInt(SSActivity.dcm.getGameStateProperty(dbProperty), Integer.valueOf(0)).intValue()==1)
					F.debug(AdWordsConversionManager.class.getSimpleName(),"Event (id:"+eventId+",label:"+eventLabel+") already tracked");
				else
				{
					F.debug(AdWordsConversionManager.class.getSimpleName(),"Event (id:"+eventId+",label:"+eventLabel+") tracked");
					
					// The report is sent before the flag is stored, so if the call throws, no flag
					// is written and a later call tries again.
					AdWordsConversionReporter.reportWithConversionId(SSActivity.instance.getApplicationContext(), eventId, eventLabel, "1.00", true);
					SSActivity.dcm.setGameStateProperty(dbProperty, Integer.valueOf(1));
				}
			}
			else
				F.debug(AdWordsConversionManager.class.getSimpleName(),"Invalid eventIdAndLabel '"+eventIdAndLabel+"'");
		}
		else
			F.debug(AdWordsConversionManager.class.getSimpleName(),"Empty eventIdAndLabel");
	}
	
	public static void onActivityPause()
	{	
	}
	
	public static void onActivityResume()
	{
		String id=SSActivity.string("ADWORDS_CONVERSION_ID");
        AdWordsConversionReporter.registerReferrer(SSActivity.instance.getApplicationContext(), SSActivity.instance.getIntent().getData());
        if((id!=null)&&!id.equals(""))
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(SSActivity.instance.getApplicationContext(), id);
	}
}

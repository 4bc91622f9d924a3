/*
 * Pairs a cohort slot index with its string value so both fit in one message object.
 */
package platforms.fiverocks;

public class FiveRocksUserCohort 
{
    public String value = null;
    public int index = 0;
    
    public FiveRocksUserCohort(int _index, String _value)
    {
        this.index = _index;
        this.value = _value;
    }       
}

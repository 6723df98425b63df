package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * getResultType returns a Jackson TypeReference describing the RESULT type.
 */
public interface RequestInfo<RESULT>{
        
        public TypeReference<RESULT> getResultType();
        
        public String getUrl();
        
        public String getDescription();
    }

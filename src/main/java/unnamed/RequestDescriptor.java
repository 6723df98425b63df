package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * getResultTypeReference returns a Jackson TypeReference describing the RESULT type.
 */
public interface RequestDescriptor<RESULT>{
        
        public TypeReference<RESULT> getResultTypeReference();
        
        public String getUrl();
        
        public String getDescription();
    }

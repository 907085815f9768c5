/* Stand-in for the maker's library class com.norvevo.api.api.ApiService: only the members the passport calls. */
package com.norvevo.api.api;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.exception.ServiceException;

/**
 * A service that other systems call: the method key of the ParamsVo names what to run.
 */
@SuppressWarnings("rawtypes")
public interface ApiService {

	ResultEntity doService(ParamsVo vo) throws ServiceException;
}

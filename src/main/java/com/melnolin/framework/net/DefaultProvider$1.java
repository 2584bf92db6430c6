package com.melnolin.framework.net;

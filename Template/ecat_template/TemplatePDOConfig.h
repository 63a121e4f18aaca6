/* PDO configuration of the EtherCAT slaves */
#include "ecrt.h"
